/*
 * Robolectric tests that drive the reading page through its widgets and then check view state, the
 * preferences in G.preferences and rows of the bundled database. Each test first runs the launcher
 * path through Host.menu(), which also grants permissions, sets up the media shadows and the
 * download server, and answers the font dialog. Pages are then opened either by clicking through
 * the menu, section and list activities, or directly with an intent built by intent(). The private
 * helpers find a row's word views by their Matn tag and read highlight colour, bottom-sheet items,
 * shared text and timing columns, so the assertions can be written in row numbers.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.drararia.SmartMafatih.libs.DatabaseHelper;
import ir.drararia.SmartMafatih.model.Matn;
import ir.drararia.SmartMafatih.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading page and the timing editor. */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    /**
     * Resets the two static switches that tests in this class turn on, edit mode and touch
     * vibration, so each test starts with both off.
     */
    @After
    public void switchesOff() {
        G.isEditMode = false;
        G.vibrateTouch = false;
    }

    @Test
    public void pageFromStartTurnsPagesHighlightsTappedRowAndTogglesBookmark() throws Exception {
        // Written before the app starts, so the word tap further down is checked for highlighting
        // alone; the smart-action test leaves this key unset, and there the same tap starts the
        // player.
        G.preferences.edit().putInt("SmartShortActionID", 0).commit();
        MenuActivity menu = Host.menu();
        click(menu, R.id.m1);
        FehrestActivity sections = Host.next(menu, FehrestActivity.class);
        click(sections, R.id.m5);
        DoaListActivity list = Host.next(sections, DoaListActivity.class);
        ListView lv = list.findViewById(R.id.tab_lv);
        // The list has no window here, so it is measured and laid out by hand at 1080×1920; a
        // ListView only creates its row views during layout, and without this getChildAt(0) would
        // be null.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        lv.getChildAt(0).performClick();
        PageActivity page = Host.next(list, PageActivity.class);

        assertEquals("صبحگاهی", text(page, R.id.txtDoaName));
        assertEquals("دعای صبحگاهی", text(page, R.id.textViewSuraName));
        assertEquals("اَلْحَمْدُ لِلَّهِ الَّذِي أَصْبَحْنَا فِي عَافِيَتِهِ،", rowText(page, 2));
        assertEquals("سپس سه مرتبه بگو:", rowText(page, 4));
        assertTrue(rowText(page, 6).endsWith(" آلِ مُحَمَّدٍ"));
        // The widest a line may be: display width less the panel margin on both sides, converted
        // from dp by density. For example, a 480-pixel display with a margin of 10 at density 1.5
        // gives 480 − 2·10·1.5 = 450.
        float max = page.getWindowManager().getDefaultDisplay().getWidth()
                - 2 * page.getResources().getInteger(R.integer.panel_margin) * page.getResources().getDisplayMetrics().density;
        int width = -1;
        ViewGroup lines = page.findViewById(R.id.panQuranText);
        // words() walks each line from its last child back, so a line's last child is its first
        // word in reading order. For every line from index 3 on, the line's total width stays
        // under max, and the previous line plus this line's first word would reach max, so that
        // word could not have fit on the line before.
        for (int i = 3; i < lines.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            if (width >= 0) assertTrue(width + line.getChildAt(line.getChildCount() - 1).getMeasuredWidth() >= max);
            width = 0;
            for (int k = 0; k < line.getChildCount(); k++) width += line.getChildAt(k).getMeasuredWidth();
            assertTrue(width < max);
        }
        assertFalse(shown(page, R.id.textViewPrePage));
        assertFalse(shown(page, R.id.panTiming));

        // Tapping the third word of row 3 highlights only that row, stores it as CurrentRow and
        // shows the row's translation, with a single coloured span covering exactly that
        // translation.
        words(page, 3).get(2).performClick();
        assertEquals(Arrays.asList(3), highlighted(page));
        assertEquals(3, G.preferences.getInt("CurrentRow", 0));
        Spanned detail = (Spanned) ((TextView) page.findViewById(R.id.txtDetail)).getText();
        Object[] spans = detail.getSpans(0, detail.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("خدایا امروز ما را روز خیر و بركت قرار ده، ", detail.toString()
                .substring(detail.getSpanStart(spans[0]), detail.getSpanEnd(spans[0])));

        // A first bookmark saves doa 1, page 1 and the current row 3.
        click(page, R.id.imgBookmark);
        assertEquals(Arrays.asList(1, 1, 3), bookmark());
        // Moving to page 2 highlights its first row, 7, and hides the next-page link, because this
        // doa has no third page.
        click(page, R.id.textViewNextPage);
        assertEquals(Arrays.asList(7), highlighted(page));
        assertFalse(shown(page, R.id.textViewNextPage));
        // Bookmarking a new position replaces the old one, and a second click on the same position
        // clears all three keys to 0.
        click(page, R.id.imgBookmark);
        assertEquals(Arrays.asList(1, 2, 7), bookmark());
        click(page, R.id.imgBookmark);
        assertEquals(Arrays.asList(0, 0, 0), bookmark());
        // Going back to page 1 highlights row 1, not the row 3 tapped earlier.
        click(page, R.id.textViewPrePage);
        assertEquals(Arrays.asList(1), highlighted(page));
    }

    /**
     * For each value of DetailNoneAyePage, btnBR starts an activity for a result, and feeding
     * RESULT_OK back makes the page apply the stored mode. The translation panel then shows after
     * a word tap only when the mode is not 0, and mode 1 fills txtDetail with the row's
     * translation.
     */
    @Test
    public void translationPanelFollowsModeAndSplitIsDraggedResetAndRotated() throws Exception {
        Host.menu();
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent(1)).setup();
        PageActivity page = controller.get();
        for (int mode : new int[]{1, 0, 2}) {
            G.preferences.edit().putInt("DetailNoneAyePage", mode).commit();
            click(page, R.id.btnBR);
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            words(page, 2).get(0).performClick();
            assertEquals(mode != 0, shown(page, R.id.content_translate));
            if (mode == 1)
                assertEquals("سپاس خدای را كه در عافیتش به صبح رسیدیم", text(page, R.id.txtDetail));
        }
        // Lets posted layout work run, so the split view's first child has a height to compare
        // against.
        Host.idle(100);
        View handle = page.findViewById(R.id.handle);
        int before = ((ViewGroup) page.findViewById(R.id.split_view)).getChildAt(0).getHeight();
        // The handle is pressed at y 100 and released at y 60, a drag 40 pixels up, which sets the
        // split position to the old height minus 40, both in G and in the stored float.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 60, 0));
        assertEquals(before - 40, G.TarjomePos);
        assertEquals(before - 40, G.preferences.getFloat("TarjomePos", 0), 0);

        // A long press on the bottom panel resets the split to 65% of the window height; for
        // example, an 800-pixel window gives 520.
        page.findViewById(R.id.panBottom).performLongClick();
        int reset = G.WindowHeight * 65 / 100;
        assertEquals(reset, G.TarjomePos);
        assertEquals(reset, G.preferences.getFloat("TarjomePos", 0), 0);

        // Switching to landscape swaps the window sides: the old height becomes G.WindowWidth, and
        // the split is scaled by new height / old height in integer arithmetic. For example, 520 ·
        // 480 / 800 = 312. The last tapped row, 2, stays highlighted, and Orientation is stored as
        // 2.
        int height = G.WindowHeight;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(height, G.WindowWidth);
        assertEquals(reset * G.WindowHeight / height, G.TarjomePos);
        assertEquals(2, G.preferences.getInt("Orientation", 0));
        assertEquals(Arrays.asList(2), highlighted(page));
    }

    /**
     * Back closes overlays from the innermost outwards: first the reciter panel, then the help
     * panel, and only a third back finishes the activity.
     */
    @Test
    public void helpShowsOnSecondOpenAndBackClosesOverlaysBeforeLeaving() throws Exception {
        Host.menu();
        // On the first open of doa 8, help stays hidden until btnTL is pressed.
        PageActivity first = page(8);
        assertFalse(shown(first, R.id.pHelp));
        click(first, R.id.btnTL);
        assertTrue(shown(first, R.id.pHelp));
        click(first, R.id.imgMadah);
        assertTrue(shown(first, R.id.panSelectMadah));

        back(first);
        assertFalse(shown(first, R.id.panSelectMadah));
        assertTrue(shown(first, R.id.pHelp));
        back(first);
        assertFalse(shown(first, R.id.pHelp));
        assertFalse(first.isFinishing());
        back(first);
        assertTrue(first.isFinishing());

        // Opening the same doa a second time shows help on its own, and a third time does not.
        assertEquals(View.VISIBLE, page(8).findViewById(R.id.pHelp).getVisibility());
        assertEquals(View.GONE, page(8).findViewById(R.id.pHelp).getVisibility());
    }

    /**
     * Each share needs its own long press, because every choice closes the bottom sheet. A row
     * share sends one row's text, and a page share sends every row of the page, each followed by a
     * newline.
     */
    @Test
    public void longPressMenusShareRowPageAndSoundFile() throws Exception {
        Host.menu();
        PageActivity page = page(8);
        TextView word = words(page, 2).get(0);
        word.performLongClick();
        assertEquals("اللهم بك امسينا وبك نحيا", sharedText(page, R.id.itemShareTarjomeFaraz));
        word.performLongClick();
        assertEquals("بسم الله الرحمن الرحيم\nاللهم بك امسينا وبك نحيا\nواليك المصير يا الله\n",
                sharedText(page, R.id.itemShareTarjomePage));
        // With no d8m1.mp3 in the writable path, the sound share only shows a not-found message in
        // a dialog.
        word.performLongClick();
        choose(R.id.itemShareSound);
        assertEquals("فایل یافت نشد.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString());
        // Once the file exists, the share goes out through a chooser whose wrapped send intent
        // streams that file's path.
        File sound = soundFile("d8m1");
        word.performLongClick();
        choose(R.id.itemShareSound);
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(sound.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // After row 3 is tapped, a long press on the translation shares the row's text, then a
        // newline, then its translation.
        words(page, 3).get(0).performClick();
        page.findViewById(R.id.txtDetail).performLongClick();
        assertEquals("واليك المصير يا الله\nو بازگشت به سوی توست ای خدا", sharedText(page, R.id.itemShareTarjomeFaraz));
    }

    /**
     * Search started from a page opens SearchActivity for a result, on the text tab (1) and
     * limited to the current doa; a cancelled result leaves the page where it was.
     */
    @Test
    public void searchInsideDoaJumpsToReturnedRow() throws Exception {
        Host.menu();
        PageActivity page = page(1);
        click(page, R.id.txtSearch);
        Intent search = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("ACTIVE_TAB", -1));
        assertEquals(1, search.getIntExtra("DOA_ID", 0));
        shadowOf(page).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertEquals(1, G.CurrentPage);

        // A long press on the translation offers searching the translation, which opens tab 0
        // instead. An OK result carrying Row 9 and Page 2 moves the page to 2 and highlights row
        // 9.
        words(page, 2).get(0).performClick();
        page.findViewById(R.id.txtDetail).performLongClick();
        choose(R.id.itemSearchTarjome);
        search = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(0, search.getIntExtra("ACTIVE_TAB", -1));
        shadowOf(page).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Row", 9).putExtra("Page", 2));
        assertEquals(2, G.CurrentPage);
        assertEquals(Arrays.asList(9), highlighted(page));
    }

    /**
     * With the d1m1 recording present, a word tap starts playback from the tapped row and shows
     * the player.
     */
    @Test
    public void smartActionPlaysFromTappedRowAndClosedDoaAsksForPremium() throws Exception {
        Host.menu();
        PageActivity page = page(1);
        soundFile("d1m1");
        words(page, 3).get(0).performClick();
        Host.idle(1000);
        // Integer division keeps whole seconds, so any position from 18 000 to 18 999 ms passes.
        assertEquals(18, ((SeekBar) page.findViewById(R.id.barDownloader)).getProgress() / 1000);
        assertTrue(shown(page, R.id.pPlayerLayout));
        assertEquals(Arrays.asList(3), highlighted(page));

        // Stored before the closed doa's page is built. A tap on that doa then vibrates for 50 ms
        // and shows the premium dialog with its demo button, and the player stays hidden.
        G.preferences.edit().putBoolean("VibrateTouch", true).commit();
        PageActivity closed = page(26);
        assertEquals("(٢)", words(closed, 3).get(0).getText().toString());
        words(closed, 2).get(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnDemo).isShown());
        assertFalse(shown(closed, R.id.pPlayerLayout));
        assertEquals(50, shadowOf((Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * In edit mode the timing panel is shown, and the reciter chosen by tblRow2 is the one whose
     * times live in t_time2.
     */
    @Test
    public void timingEditorRecordsSkipsAndClearsTimesAndMenuExitCopiesDatabase() throws Exception {
        G.isEditMode = true;
        MenuActivity menu = Host.menu();
        PageActivity page = page(1);
        assertTrue(shown(page, R.id.panTiming));
        soundFile("d1m2");
        click(page, R.id.imgMadah);
        // Playback of d1m2 starts at once, because its file is already in place, so 3.4 s of idle
        // time later btnCut records 3400 / 1000 = 3 seconds for row 2 and moves the highlight to
        // row 2.
        click(page, R.id.tblRow2);
        Host.idle(3400);
        click(page, R.id.btnCut);
        assertEquals("برای فراز 1 زمان  3 ثانیه ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(9, 3, 8), times(2));
        assertEquals(Arrays.asList(2), highlighted(page));
        // Skip leaves NULL, not 0, in t_time2 of the next row, which times() keeps apart from 0.
        click(page, R.id.btnSkip);
        assertEquals(Arrays.asList(18, null, 16), times(3));
        click(page, R.id.btnClearAll);
        assertEquals(Arrays.asList(0, 0, 0), times(1));
        assertEquals(Arrays.asList(45, null, 40), times(7));
        SeekBar bar = page.findViewById(R.id.barDownloader);
        // The listener is called with fromUser true, as a drag would, so the page seeks its player
        // to 5500 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5500, true);
        Host.idle(0);
        assertEquals(5500, page.mp.getCurrentPosition());

        // Back on the menu asks before leaving, and btnExit finishes the menu and copies the
        // database file, byte length for byte length, to DATABASE_MAFATIH on external storage.
        back(menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(menu.isFinishing());
        File copy = new File(Environment.getExternalStorageDirectory(), "DATABASE_MAFATIH");
        assertEquals(G.context.getDatabasePath("SmartMafatih.db3").length(), copy.length());
    }


    /**
     * Opens page 1 of the given doa at that page's first row, as Matn.getFirstRowByPage reports
     * it, with Select 0.
     */
    private static Intent intent(int doa) {
        return new Intent(G.context, PageActivity.class).putExtra("Row", Matn.getFirstRowByPage(1, doa))
                .putExtra("Page", 1).putExtra("Select", 0).putExtra("Doa", doa);
    }

    private static PageActivity page(int doa) {
        return Robolectric.buildActivity(PageActivity.class, intent(doa)).setup().get();
    }

    /**
     * Collects the word views tagged with the given row. Each line is scanned from its last child
     * back, so the list comes out in reading order, which rowText relies on when it joins the
     * words with spaces.
     */
    private static List<TextView> words(PageActivity page, int row) {
        List<TextView> words = new ArrayList<>();
        ViewGroup lines = page.findViewById(R.id.panQuranText);
        for (int i = 0; i < lines.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            for (int k = line.getChildCount() - 1; k >= 0; k--) {
                Object tag = line.getChildAt(k).getTag();
                if (tag instanceof Matn && ((Matn) tag).row == row) words.add((TextView) line.getChildAt(k));
            }
        }
        return words;
    }

    private static String rowText(PageActivity page, int row) {
        List<String> text = new ArrayList<>();
        for (TextView word : words(page, row)) text.add(word.getText().toString());
        return String.join(" ", text);
    }

    /**
     * Only rows 1 to 10 are checked. A row counts as highlighted when any of its words has
     * G.HighLightTextColor as its current colour, and each row is listed once, in ascending order.
     */
    private static List<Integer> highlighted(PageActivity page) {
        List<Integer> rows = new ArrayList<>();
        for (int row = 1; row <= 10; row++)
            for (TextView word : words(page, row))
                if (word.getCurrentTextColor() == G.HighLightTextColor && !rows.contains(row)) rows.add(row);
        return rows;
    }

    /**
     * Clicks the bottom-sheet grid entry whose MenuItem id matches; if no entry matches, nothing
     * is clicked.
     */
    private static void choose(int itemId) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId)
                grid.performItemClick(null, i, itemId);
        }
    }

    /**
     * Share items start a chooser, and the text travels in the send intent wrapped as its
     * EXTRA_INTENT.
     */
    private static String sharedText(Activity activity, int itemId) {
        choose(itemId);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * 1024 zero bytes are enough, because Host.prepare makes the media shadow report 60 s for
     * every source, whatever the content.
     */
    private static File soundFile(String name) throws Exception {
        File file = new File(G.WRITABLE_PATH, name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /**
     * Reads the three timing columns of doa 1's row. isNull is checked first, because getInt would
     * turn NULL into 0.
     */
    private static List<Integer> times(int row) {
        Cursor c = DatabaseHelper.myDataBase.rawQuery("SELECT t_time1, t_time2, t_time3 FROM text WHERE d_id=1 AND t_row=" + row, null);
        c.moveToFirst();
        List<Integer> times = Arrays.asList(c.isNull(0) ? null : c.getInt(0), c.isNull(1) ? null : c.getInt(1),
                c.isNull(2) ? null : c.getInt(2));
        c.close();
        return times;
    }

    /**
     * Defaults of -1 tell a key that was never written apart from one cleared to 0.
     */
    private static List<Integer> bookmark() {
        return Arrays.asList(G.preferences.getInt("BookMarkDoa", -1), G.preferences.getInt("BookMarkPage", -1),
                G.preferences.getInt("BookMarkRow", -1));
    }

    /**
     * Calls the activity's own onKeyDown, so its back-key handling is what gets exercised.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
