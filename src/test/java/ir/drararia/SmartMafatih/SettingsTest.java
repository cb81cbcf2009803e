/*
 * Checks that choices made on the settings screen are written to preferences and are applied by
 * the reading page, the menu, the splash and the storage-card picker, and that several screens can
 * open settings. Settings also change static fields of G, so a reflection snapshot is taken before
 * each test and restored afterwards, which keeps later tests from inheriting changed values.
 * Helpers drive the spinners and the colour-picker dialog, find word views on the reading page,
 * and fake mounted storage volumes with Robolectric shadows.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import ir.drararia.SmartMafatih.model.Matn;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Snapshot of G's fields, keyed by their Field objects and filled before every test.
     */
    private final Map<Field, Object> saved = new HashMap<>();

    @Before
    public void saveSettingsOfG() throws Exception {
        // Only primitive and Boolean fields are saved. Object fields such as preferences or the
        // database helper are left as they are.
        for (Field f : G.class.getDeclaredFields())
            if (f.getType().isPrimitive() || f.getType() == Boolean.class) {
                f.setAccessible(true);
                saved.put(f, f.get(null));
            }
    }

    @After
    public void restoreSettingsOfG() throws Exception {
        // Final fields are skipped, because reflection cannot write a final static field.
        for (Map.Entry<Field, Object> e : saved.entrySet())
            if (!Modifier.isFinal(e.getKey().getModifiers()))
                e.getKey().set(null, e.getValue());
    }

    @Test
    public void textSettingsReachReadingPage() throws Exception {
        PageActivity page = openPage(Host.menu());
        // Word 1 starts at 22 px. The value is written as 12 + 10 to show the offset of 10 that
        // the font seek bar adds (progress 20 gives 30 below).
        assertEquals(12 + 10, word(page, 1).getTextSize(), 0.01);
        page.findViewById(R.id.btnBR).performClick();
        // The reading page opens settings for result with request code 1. The intent is kept so a
        // result can be handed back later.
        assertEquals(1, shadowOf(page).peekNextStartedActivityForResult().requestCode);
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        SettingActivity settings = Host.next(page, SettingActivity.class);

        select(settings, R.id.spinFontName, 1);
        select(settings, R.id.spinSmartShortAction, 0);
        select(settings, R.id.spinTranslateType, 1);
        ((SeekBar) settings.findViewById(R.id.seekBarfont)).setProgress(20);
        TextView arabi = settings.findViewById(R.id.txtArabiSample);
        // The colour that is checked is the one the picker reports back, not Color.BLUE, so any
        // adjustment the picker makes to the colour does not break the test.
        int chosen = pickColour(settings, R.id.btnSetTextColor, Color.BLUE, true);
        assertEquals(30, arabi.getTextSize(), 0.01);
        assertEquals(chosen, arabi.getCurrentTextColor());
        // prefs returns the raw stored objects, so the values must be Integers and the font size
        // is stored as the progress (20), not the pixel size.
        assertEquals(Arrays.asList(1, 0, 20), prefs("FontNameID", "SmartShortActionID", "fontSize"));

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(settings.isFinishing());
        // The result is delivered by hand as cancelled, yet the page shows the new size, font and
        // colour. This shows the page reloads its settings on any result.
        shadowOf(page).receiveResult(request, Activity.RESULT_CANCELED, null);
        TextView first = word(page, 1), second = word(page, 2);
        assertEquals(30, first.getTextSize(), 0.01);
        assertEquals(font("Tahrir.ttf"), first.getTypeface());
        // Word 1 is still highlighted. Clicking word 2 moves the highlight to it and gives word 1
        // the chosen text colour again.
        assertEquals(G.HighLightTextColor, first.getCurrentTextColor());
        assertEquals(chosen, second.getCurrentTextColor());
        second.performClick();
        assertEquals(G.HighLightTextColor, second.getCurrentTextColor());
        assertEquals(chosen, first.getCurrentTextColor());
        assertEquals("سپاس خدای را كه در عافیتش به صبح رسیدیم",
                ((TextView) page.findViewById(R.id.txtDetail)).getText().toString());
    }

    @Test
    public void textSettingsBranches() throws Exception {
        SettingActivity settings = settings(Host.menu());
        View panel = settings.findViewById(R.id.pTafsirTarjomeSetting);
        // The type is switched to 1 and then to 0, so the listener really sees a change to 0 even
        // if 0 was the starting value.
        select(settings, R.id.spinTranslateType, 1);
        select(settings, R.id.spinTranslateType, 0);
        assertEquals(View.GONE, panel.getVisibility());
        // Choosing type 0 hides the panel and resets TarjomePos to 65% of the window height, using
        // integer division. For example, a height of 470 gives 305.
        assertEquals(65 * G.WindowHeight / 100, (int) G.preferences.getFloat("TarjomePos", 0));
        select(settings, R.id.spinTranslateType, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());

        TextView farsi = settings.findViewById(R.id.txtFarsiSample);
        select(settings, R.id.spinFontTarjomeName, 1);
        ((SeekBar) settings.findViewById(R.id.seekBarfontTarjome)).setProgress(8);
        assertEquals(font("Yekan.ttf"), farsi.getTypeface());
        // On the translation seek bar, progress 8 gives a 12 px sample.
        assertEquals(12, farsi.getTextSize(), 0.01);
        select(settings, R.id.spinFontMenu, 0);
        assertEquals(font("arabicNeirizi.ttf"), ((TextView) settings.findViewById(R.id.txtMenuSample)).getTypeface());

        // Cancelling the picker must leave no colour key in preferences.
        pickColour(settings, R.id.btnSetHighlightTextColor, Color.GREEN, false);
        assertFalse(G.preferences.contains("HighLightTextColor"));
        int highlight = pickColour(settings, R.id.btnSetHighlightTextColor, Color.GREEN, true);
        TextView arabi = settings.findViewById(R.id.txtArabiSample);
        Spanned sample = (Spanned) arabi.getText();
        // The highlight colour shows as a ForegroundColorSpan inside the Arabic sample, not as the
        // view's own text colour.
        assertEquals(highlight, sample.getSpans(0, sample.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        int background = pickColour(settings, R.id.btnSetBackgroundColor, Color.YELLOW, true);
        assertEquals(background, ((ColorDrawable) farsi.getBackground()).getColor());
        // The background colour applies to the Persian sample, while the Arabic sample keeps
        // G.TextColor.
        assertEquals(G.TextColor, arabi.getCurrentTextColor());
    }

    @Test
    public void otherSettingsReachTheApp() throws Exception {
        MenuActivity menu = Host.menu();
        SettingActivity settings = settings(menu);
        // Each click flips a checkbox, so the expected true, false, true, false values mean each
        // one started with the opposite value.
        for (int box : new int[]{R.id.chkPlaySplash, R.id.chkScreenOn, R.id.chkVibrateTouch, R.id.chkPlayFlip})
            settings.findViewById(box).performClick();
        select(settings, R.id.spinOrientationTypes, 2);
        select(settings, R.id.spinSmartShortAction, 0);
        assertEquals(Arrays.asList(true, false, true, false, 2),
                prefs("PlaySplash", "keepScreenOn", "VibrateTouch", "PlayFlip", "OrientationTypesID"));

        // Turning fullscreen off is saved at once and opens a confirmation dialog. OK finishes
        // both settings and the menu and starts the splash so the app restarts.
        settings.findViewById(R.id.chkFullscreen).performClick();
        assertFalse(G.preferences.getBoolean("Fullscreen", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(menu.isFinishing());
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());

        // The splash is built from the relaunch intent. With the splash sound on, no menu starts
        // by 3 s, and the menu appears once 5 s in total have passed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, relaunch).setup().get();
        Host.idle(3000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Host.idle(2000);
        MenuActivity menu2 = Host.next(splash, MenuActivity.class);
        // Fullscreen is now off, so the new menu's window has no FLAG_FULLSCREEN.
        assertEquals(0, menu2.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PageActivity page = openPage(menu2);
        // Orientation choice 2 gives landscape. Keep-screen-on was cleared, so the page's window
        // has no FLAG_KEEP_SCREEN_ON.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        word(page, 2).performClick();
        // Touch vibration was switched on, so tapping a word starts the vibrator.
        assertTrue(((ShadowVibrator) shadowOf(page.getSystemService(android.os.Vibrator.class))).isVibrating());
    }

    @Test
    public void storageCardChoiceAndRescan() throws Exception {
        // With ShadowStatFs's 4096-byte blocks, 1048576 blocks make 4 GiB with half free, matching
        // the label below. A card with 0 blocks is a plain file.
        File big = card("big", 1048576), small = card("small", 524288), broken = card("broken", 0);
        SettingActivity settings = settings(Host.menu());
        Spinner sd = settings.findViewById(R.id.spinSD);
        TextView free = settings.findViewById(R.id.txtAvailableSize);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pSDCard).getVisibility());
        // Writable cards are sorted by size, largest first. The broken card is still listed, and
        // only the first three entries are compared.
        assertEquals(Arrays.asList(big.getPath(), small.getPath(), broken.getPath()), Arrays.asList(
                G.loaclSDCards.sdListWriteAbleSortedBySize).subList(0, 3));
        // The largest card is selected at first.
        assertEquals(big.getPath(), sd.getSelectedItem());
        assertEquals("فضای خالی: ۲٫۰۰ از ۴٫۰۰ گیگابایت", free.getText().toString());

        // Choosing the small card saves it as DefaultPath, creates its SmartMafatih folder and
        // updates the free-space label.
        select(settings, R.id.spinSD, 1);
        assertEquals(small.getPath(), G.preferences.getString("DefaultPath", ""));
        assertTrue(new File(small, "SmartMafatih").isDirectory());
        assertEquals("فضای خالی: ۱٫۰۰ از ۲٫۰۰ گیگابایت", free.getText().toString());

        // The folder cannot be made on the broken card, so a dialog appears and the spinner goes
        // back to position 1.
        select(settings, R.id.spinSD, 2);
        assertEquals(settings.getString(R.string.برو_کپی_کن),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString());
        assertEquals(1, sd.getSelectedItemPosition());

        card("third", 262144);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(settings.getSystemService(android.app.AppOpsManager.class)).setMode(92, Process.myUid(),
                settings.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        // After another card and an external dir are added, a rescan shows the dialog with the
        // don't-ask box. The spinner lists 5 entries and keeps the saved small card as both
        // selection and DefaultPath.
        settings.findViewById(R.id.imgRefreshSD).performClick();
        Host.idle(100);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pDontAsk));
        assertEquals(5, sd.getCount());
        assertEquals(small.getPath(), sd.getSelectedItem());
        assertEquals(small.getPath(), G.preferences.getString("DefaultPath", ""));
    }

    @Test
    public void callersOpenSettings() throws Exception {
        MenuActivity menu = Host.menu();
        settings(menu);
        // The menu key on the menu opens a second settings screen. Host.next on the next line
        // takes it before the sections screen is opened.
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        Host.next(menu, SettingActivity.class);
        menu.findViewById(R.id.m1).performClick();
        FehrestActivity fehrest = Host.next(menu, FehrestActivity.class);
        fehrest.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        SettingActivity settings = Host.next(fehrest, SettingActivity.class);
        // G.activitySetting must point at the settings screen opened last, here the one opened
        // from the sections screen.
        assertSame(settings, G.activitySetting);
    }


    /**
     * Tile m5 opens settings for result with request code 1.
     */
    private static SettingActivity settings(MenuActivity menu) {
        menu.findViewById(R.id.m5).performClick();
        assertEquals(1, shadowOf(menu).peekNextStartedActivityForResult().requestCode);
        return Host.next(menu, SettingActivity.class);
    }

    private static PageActivity openPage(MenuActivity menu) {
        menu.findViewById(R.id.m1).performClick();
        FehrestActivity fehrest = Host.next(menu, FehrestActivity.class);
        fehrest.findViewById(R.id.m5).performClick();
        DoaListActivity list = Host.next(fehrest, DoaListActivity.class);
        ((ListView) list.findViewById(R.id.tab_lv)).getChildAt(0).performClick();
        return Host.next(list, PageActivity.class);
    }

    /**
     * Scans each line of panQuranText from its last child back to its first and returns the first
     * view whose Matn tag has the given row. Returns null if no view matches.
     */
    private static TextView word(PageActivity page, int row) {
        LinearLayout text = page.findViewById(R.id.panQuranText);
        for (int i = 0; i < text.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) text.getChildAt(i);
            for (int k = line.getChildCount() - 1; k >= 0; k--)
                if (line.getChildAt(k).getTag() instanceof Matn && ((Matn) line.getChildAt(k).getTag()).row == row)
                    return (TextView) line.getChildAt(k);
        }
        return null;
    }

    /**
     * Opens the colour dialog from the given button, sets the colour, presses OK or Cancel and
     * asserts the dialog has closed. Returns the colour the picker then reports.
     */
    private static int pickColour(Activity settings, int button, int colour, boolean ok) {
        settings.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPicker picker = dialog.findViewById(R.id.picker);
        picker.setColor(colour);
        dialog.findViewById(ok ? R.id.btnOK : R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        return picker.getColor();
    }

    private static Typeface font(String name) {
        return Typeface.createFromAsset(G.context.getAssets(), "fonts/" + name);
    }

    /**
     * Spinner selection listeners run from a posted message, so the looper is advanced 100 ms
     * before the caller checks the result.
     */
    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        Host.idle(100);
    }

    /**
     * getAll gives each value in its stored type, and null for a key that is absent.
     */
    private static List<Object> prefs(String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys)
            values.add(G.preferences.getAll().get(key));
        return values;
    }

    /** A mounted storage volume; with no blocks it is a plain file, so nothing can be written on it. */
    private static File card(String name, int blocks) throws Exception {
        // Each fake card is a folder under the app's data dir. With 0 blocks it is created as a
        // file so that nothing can be made inside it.
        File dir = new File(RuntimeEnvironment.getApplication().getDataDir(), name);
        if (blocks == 0)
            dir.createNewFile();
        else {
            dir.mkdirs();
            // Registers the block count as total, with half of it free and half available.
            ShadowStatFs.registerStats(dir, blocks, blocks / 2, blocks / 2);
        }
        // Registers the path with the StorageManager as a mounted volume so the app's card scan
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(name, dir, name, Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        return dir;
    }
}
