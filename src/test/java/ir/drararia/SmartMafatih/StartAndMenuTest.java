/*
 * Covers the start of the app and the main menu: the splash's permission request, loading
 * preferences and picking the storage folder, the error for unwritable storage and the first-run
 * font dialog. It then checks the menu tiles, the exit dialog, the all-files access prompt, the
 * product list and the support links. Tests that build SplashActivity by hand call Host.prepare
 * first, and the others use Host.start or Host.menu. Some assertions count every dialog shown so
 * far in the test, so the order of the steps matters.
 */
package ir.drararia.SmartMafatih;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.drararia.SmartMafatih.download.DownloadActivity;
import ir.drararia.SmartMafatih.search.SearchActivity;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

    @Test
    public void deniedPermissionShowsDialogAndOkClosesSplash() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // With READ_MEDIA_AUDIO denied, the splash must ask for it, and the requested permission
        // is checked on the next line.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, asked.requestedPermissions[0]);
        // Clears any intent already started, so the null check after the denial sees only what
        // came after it.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.تایید_دسترسی), text(dialog.findViewById(R.id.txtDetailText)));
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Waits past the splash delay to show that a finished splash never goes on to the menu.
        Host.idle(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Request code 1 with every permission granted lets a new splash reach the menu within 2
        // s.
        granted.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.idle(2000);
        Host.next(granted, MenuActivity.class);
    }

    @Test
    public void startLoadsPreferencesAndChoosesStorageFolder() throws Exception {
        // Seeds the stored values the splash reads at start: a font size, the splash sound on, a
        // saved path that does not exist, and a translation position saved while in landscape.
        G.preferences.edit().putInt("fontSize", 33).putBoolean("PlaySplash", true)
                .putString("DefaultPath", "/gone").putFloat("TarjomePos", 208)
                .putInt("Orientation", Configuration.ORIENTATION_LANDSCAPE).commit();
        Host.prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(33, G.fontSize);
        assertTrue(G.WindowHeight > G.WindowWidth);
        // The window is taller than wide, so the saved position is rescaled from width to height.
        // For example, 208/320 of a 470 px height gives 305.
        assertEquals((int) (G.WindowHeight * (208f / G.WindowWidth)), G.TarjomePos);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, G.preferences.getInt("Orientation", 0));
        // The saved path is missing, so the app's files dir becomes the path. It is saved, and the
        // SmartMafatih folder and .nomedia file are created there.
        String root = splash.getFilesDir().getPath();
        assertEquals(root, G.DEFAULT_PATH);
        assertEquals(root, G.preferences.getString("DefaultPath", null));
        assertTrue(new File(root + "/SmartMafatih/").isDirectory());
        assertTrue(new File(root + "/SmartMafatih/.nomedia").exists());
        Host.idle(3000);
        assertNull("splash sound keeps the splash 5 s", shadowOf(splash).getNextStartedActivity());
        Host.idle(2000);
        Host.next(splash, MenuActivity.class);

        // The splash sound is turned off, the saved path is removed and a card with no folder is
        // added. The root, which already holds the folder, is chosen.
        G.preferences.edit().putBoolean("PlaySplash", false).remove("DefaultPath").commit();
        File card = addCard();
        Host.start();
        assertEquals("a root that holds the folder comes first", root, G.DEFAULT_PATH);
        assertEquals(root + "/SmartMafatih/", G.WRITABLE_PATH);
        assertFalse(new File(card, "SmartMafatih").exists());
        // Once the card also holds the folder, the saved root path is kept. With the path removed,
        // the card wins over the root.
        new File(card, "SmartMafatih").mkdir();
        Host.start();
        assertEquals("a saved path with its folder is kept", root, G.DEFAULT_PATH);
        G.preferences.edit().remove("DefaultPath").commit();
        Host.start();
        assertEquals(card.getPath(), G.DEFAULT_PATH);
        assertEquals(card.getPath(), G.preferences.getString("DefaultPath", null));
    }

    @Test
    public void unwritableStorageShowsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A plain file named SmartMafatih stops the folder being created, so the splash shows the
        // memory-card error. OK does not finish the splash.
        new File(app.getFilesDir(), "SmartMafatih").createNewFile();
        Host.prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(0);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.خطای_کارت_حافظه), text(error.findViewById(R.id.txtDetailText)));
        error.findViewById(R.id.btnOK).performClick();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstRunFontDialogStoresChoiceOnce() throws Exception {
        Host.start();
        Dialog fonts = ShadowDialog.getLatestDialog();
        assertTrue(fonts.isShowing());
        // The button picks the Neirizi font and stores 0 for both the menu and text font ids. A
        // second start shows no new dialog, so the count stays at 1.
        fonts.findViewById(R.id.btnNirizi).performClick();
        assertFalse(fonts.isShowing());
        assertEquals(0, G.preferences.getInt("fontMenuID", -1));
        assertEquals(0, G.preferences.getInt("FontNameID", -1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Host.start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, G.FontNameID);
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        MenuActivity menu = Host.menu();
        // Without premium, the products tile m6 is shown and m7 is hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.m6).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.m7).getVisibility());
        click(menu, R.id.m1);
        Host.next(menu, FehrestActivity.class);
        click(menu, R.id.m2);
        // The favourites tile opens the doa list with MenuID -100.
        assertEquals(-100, Host.next(menu, DoaListActivity.class).getIntent().getIntExtra("MenuID", 0));
        click(menu, R.id.m3);
        Host.next(menu, SearchActivity.class);
        click(menu, R.id.m4);
        Host.next(menu, DownloadActivity.class);
        click(menu, R.id.m8);
        Host.next(menu, SupportActivity.class);
        click(menu, R.id.m6);
        // The products screen is opened for result with request code 1.
        assertEquals(1, shadowOf(menu).peekNextStartedActivityForResult().requestCode);
        Host.next(menu, MahsulatActivity.class);

        click(menu, R.id.m5);
        Intent settings = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Host.next(menu, SettingActivity.class);
        // Premium is set while settings is open. The OK result makes the menu refresh and swap
        // tiles m6 and m7.
        G.mIsPremium = true;
        shadowOf(menu).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.GONE, menu.findViewById(R.id.m6).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.m7).getVisibility());
    }

    @Test
    public void backOpensExitDialog() throws Exception {
        MenuActivity menu = Host.menu();
        // Back opens the exit dialog. Its purchase button shows only while premium is off.
        Dialog close = back(menu);
        assertEquals(View.VISIBLE, close.findViewById(R.id.btnPurchace).getVisibility());
        close.findViewById(R.id.btnPurchace).performClick();
        assertFalse(close.isShowing());
        Host.next(menu, MahsulatActivity.class);
        back(menu).findViewById(R.id.btnNazar).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate button opens the app's own store page with ACTION_VIEW.
        assertEquals("market://details?id=ir.drararia.SmartMafatih", rate.getDataString());
        noAppFor(menu, back(menu).findViewById(R.id.btnNazar));
        back(menu).findViewById(R.id.btnCancelClose).performClick();
        assertFalse(close.isShowing());
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key starts settings with plain startActivity, which Robolectric records with
        // request code -1.
        assertEquals(-1, shadowOf(menu).peekNextStartedActivityForResult().requestCode);
        Host.next(menu, SettingActivity.class);
        G.mIsPremium = true;
        assertEquals(View.GONE, back(menu).findViewById(R.id.btnPurchace).getVisibility());
        // close is the dialog from the first back press, and its exit button still finishes the
        // menu.
        close.findViewById(R.id.btnExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void allFilesPromptUntilDontAsk() throws Exception {
        addCard();
        Application app = RuntimeEnvironment.getApplication();
        // All-files access is set to errored while a card is present, so the menu shows the
        // prompt.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MenuActivity menu = Host.start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Two dialogs have been shown in this test, and the prompt is the latest.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.grant_all_files_permission), text(prompt.findViewById(R.id.txtDetailText)));
        assertTrue(prompt.findViewById(R.id.chkDontAsk).isShown());
        prompt.findViewById(R.id.chkDontAsk).performClick();
        // Ticking the don't-ask box clears the flag at once, before OK is pressed.
        assertFalse(G.preferences.getBoolean("ALL_FILES_ACCESS_DIALOG", true));
        prompt.findViewById(R.id.btnOK).performClick();
        assertFalse(prompt.isShowing());
        // OK opens the system screen for granting all-files access.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(menu).getNextStartedActivity().getAction());
        Host.start();
        // On the next start no new prompt is shown, so the count stays at 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void productRowsOpenTheirPages() throws Exception {
        G.mIsPremium = true;
        MenuActivity menu = Host.start();
        assertEquals(View.GONE, menu.findViewById(R.id.m6).getVisibility());
        click(menu, R.id.m7);
        MahsulatActivity products = Host.next(menu, MahsulatActivity.class);
        ListView list = products.findViewById(R.id.lstMahsulat);
        // Two product rows are shown. The first has its name, and the second has its picture
        // loaded.
        assertEquals(2, list.getChildCount());
        assertEquals("برنامه نمونه", text(list.getChildAt(0).findViewById(R.id.textViewEsm)));
        assertNotNull(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.imageViewAxMahsul)).getDrawable());
        String[] pages = {"market://details?id=ir.example.app", "https://www.example.com/"};
        for (int i = 0; i < 2; i++) {
            // Each row's button opens its own page, the first in the store and the second on the
            // web.
            list.getChildAt(i).findViewById(R.id.buttonGotPage).performClick();
            Intent page = shadowOf(products).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        noAppFor(products, list.getChildAt(0).findViewById(R.id.buttonGotPage));
    }

    @Test
    public void supportLinksSendTheirIntents() throws Exception {
        MenuActivity menu = Host.start();
        click(menu, R.id.m8);
        SupportActivity support = Host.next(menu, SupportActivity.class);
        // The version label is shown as a fixed string.
        assertEquals("نسخه ۵.۶", text(support.findViewById(R.id.txtTitr3)));
        assertEquals("market://details?id=ir.drararia.SmartMafatih", sent(support, R.id.txtRate).getDataString());
        Intent dial = sent(support, R.id.txtTel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        // Mail and share buttons send a chooser, so the real intent is read from EXTRA_INTENT.
        Intent mail = sent(support, R.id.txtMail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("https://example.com", sent(support, R.id.txtWebsite).getDataString());
        Intent share = sent(support, R.id.txtMessage).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("مفاتیح هوشمند را از اینجا دریافت کنید: https://cafebazaar.ir/app/ir.drararia.SmartMafatih/?l=fa",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://eitaa.com/SupportChannel", sent(support, R.id.txtSupport).getDataString());
        noAppFor(support, support.findViewById(R.id.txtRate));
        noAppFor(support, support.findViewById(R.id.txtTel));
    }

    /** On a device with no app for the link, a tap shows a notice and starts nothing. */
    private static void noAppFor(Activity activity, View link) {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The app must catch this, start nothing and show the toast, and the check is switched off
        // again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.بدون_برنامه_برای_این_کار), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    private static File addCard() {
        // Adds an external dir and registers it as a mounted volume for user 0.
        File card = ShadowEnvironment.addExternalDir("card");
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "Internal shared storage",
                UserHandle.getUserHandleForUid(0), "mounted").build());
        return card;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static Intent sent(Activity activity, int id) {
        click(activity, id);
        // Pops the intent the click started, so each call sees only its own link.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Dialog back(MenuActivity menu) {
        // Presses back and runs the looper once so the posted dialog is showing before it is
        // returned.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
