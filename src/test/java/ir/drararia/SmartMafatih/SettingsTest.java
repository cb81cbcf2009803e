package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import ir.drararia.SmartMafatih.model.Matn;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void textSettingsReachReadingPage() throws Exception {
        PageActivity page = openPage(menu());
        assertEquals(12 + 10, word(page, 1).getTextSize(), 0.01);
        page.findViewById(R.id.btnBR).performClick();
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(1, shadowOf(page).peekNextStartedActivityForResult().requestCode);
        SettingActivity settings = Host.next(page, SettingActivity.class);

        select(settings, R.id.spinFontName, 1);
        select(settings, R.id.spinSmartShortAction, 0);
        select(settings, R.id.spinTranslateType, 1);
        ((SeekBar) settings.findViewById(R.id.seekBarfont)).setProgress(20);
        TextView arabi = settings.findViewById(R.id.txtArabiSample);
        assertEquals(30, arabi.getTextSize(), 0.01);
        settings.findViewById(R.id.btnSetTextColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(Color.BLUE);
        picker.findViewById(R.id.btnOK).performClick();
        int chosen = G.preferences.getInt("TextColor", 0);
        assertNotEquals(Color.BLACK, chosen);
        assertEquals(chosen, arabi.getCurrentTextColor());
        assertEquals(1, G.preferences.getInt("FontNameID", -1));
        assertEquals(0, G.preferences.getInt("SmartShortActionID", -1));
        assertEquals(1, G.preferences.getInt("DetailNoneAyePage", -1));
        assertEquals(20, G.preferences.getInt("fontSize", -1));

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        shadowOf(page).receiveResult(request, Activity.RESULT_CANCELED, null);
        TextView first = word(page, 1), second = word(page, 2);
        assertEquals(30, first.getTextSize(), 0.01);
        assertEquals(G.HighLightTextColor, first.getCurrentTextColor());
        assertEquals(chosen, second.getCurrentTextColor());
        second.performClick();
        assertEquals(G.HighLightTextColor, second.getCurrentTextColor());
        assertEquals(chosen, first.getCurrentTextColor());
        assertEquals("سپاس خدای را كه در عافیتش به صبح رسیدیم", ((TextView) page.findViewById(R.id.txtDetail)).getText().toString());
    }

    @Test
    public void otherSettingsAreStored() throws Exception {
        MenuActivity menu = menu();
        menu.findViewById(R.id.m5).performClick();
        SettingActivity settings = Host.next(menu, SettingActivity.class);
        File folder = new File(G.DEFAULT_PATH + "/SmartMafatih/sub");
        folder.mkdirs();
        click(settings, R.id.chkSaveToGallery);
        assertTrue(G.preferences.getBoolean("saveToGallery", false));
        click(settings, R.id.chkSaveToGallery);
        assertTrue(new File(folder, ".nomedia").exists());
        click(settings, R.id.chkPlaySplash);
        click(settings, R.id.chkPlayFlip);
        click(settings, R.id.chkVibrateTouch);
        click(settings, R.id.chkScreenOn);
        select(settings, R.id.spinOrientationTypes, 2);
        assertTrue(G.preferences.getBoolean("PlaySplash", false));
        assertFalse(G.preferences.getBoolean("PlayFlip", true));
        assertTrue(G.preferences.getBoolean("VibrateTouch", false));
        assertFalse(G.preferences.getBoolean("keepScreenOn", true));
        assertEquals(2, G.preferences.getInt("OrientationTypesID", -1));
        System.out.println("avail " + ((TextView) settings.findViewById(R.id.txtAvailableSize)).getText());

        click(settings, R.id.chkFullscreen);
        assertFalse(G.preferences.getBoolean("Fullscreen", true));
        Dialog restart = ShadowDialog.getLatestDialog();
        restart.findViewById(R.id.btnOK).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(menu.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void storageCardChoiceAndRescan() throws Exception {
        File big = card("big", 1048576), small = card("small", 524288), broken = new File(big.getParent(), "broken");
        broken.createNewFile();
        addVolume(broken);
        MenuActivity menu = menu();
        menu.findViewById(R.id.m5).performClick();
        SettingActivity settings = Host.next(menu, SettingActivity.class);
        Spinner sd = settings.findViewById(R.id.spinSD);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pSDCard).getVisibility());
        System.out.println("cards " + java.util.Arrays.toString(G.loaclSDCards.sdListWriteAbleSortedBySize) + " def " + G.DEFAULT_PATH + " sel " + sd.getSelectedItemPosition());
        System.out.println("avail " + ((TextView) settings.findViewById(R.id.txtAvailableSize)).getText());
        select(settings, R.id.spinSD, 1);
        System.out.println("def " + G.DEFAULT_PATH + " pref " + G.preferences.getString("DefaultPath", "") + " avail " + ((TextView) settings.findViewById(R.id.txtAvailableSize)).getText());
        select(settings, R.id.spinSD, 2);
        System.out.println("def " + G.DEFAULT_PATH + " sel " + sd.getSelectedItemPosition() + " dlg " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText());
        File third = card("third", 262144);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        click(settings, R.id.imgRefreshSD);
        System.out.println("count " + sd.getCount() + " def " + G.DEFAULT_PATH + " sel " + sd.getSelectedItemPosition() + " dlg " + ShadowDialog.getLatestDialog().isShowing());
    }

    private static File card(String name, int blocks) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), name);
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, blocks, blocks / 2, blocks / 2);
        addVolume(dir);
        return dir;
    }

    private static void addVolume(File dir) {
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(dir.getName(), dir, dir.getName(),
                android.os.UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
    }

    @Test
    public void menuKeysOpenSettings() throws Exception {
        MenuActivity menu = menu();
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Host.next(menu, SettingActivity.class);
        menu.findViewById(R.id.m1).performClick();
        FehrestActivity fehrest = Host.next(menu, FehrestActivity.class);
        fehrest.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        SettingActivity settings = Host.next(fehrest, SettingActivity.class);
        assertSame(settings, G.activitySetting);
    }

    private static MenuActivity menu() throws Exception {
        MenuActivity menu = Host.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYekan).performClick();
        return menu;
    }

    private static PageActivity openPage(MenuActivity menu) {
        menu.findViewById(R.id.m1).performClick();
        FehrestActivity fehrest = Host.next(menu, FehrestActivity.class);
        fehrest.findViewById(R.id.m5).performClick();
        DoaListActivity list = Host.next(fehrest, DoaListActivity.class);
        ((ListView) list.findViewById(R.id.tab_lv)).getChildAt(0).performClick();
        return Host.next(list, PageActivity.class);
    }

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

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        Host.idle(0);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle(0);
    }
}
