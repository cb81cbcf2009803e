/*
 * Drives the app under Robolectric from the main menu into the sections screen, each section's doa
 * list and the reading page, and checks the headers, row names and the extras on each page intent.
 * The tests share the app's static state in G and its database, and favouriteIds reads the
 * favourite table straight from that database. Each screen is reached by clicking a view and then
 * passing the launching activity to Host.next. List rows exist only after layout, so every row
 * lookup goes through rows(), which forces one layout pass first.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ir.drararia.SmartMafatih.libs.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sections and the doa list, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    /**
     * TILES lists the nine section tiles in on-screen order. FASL is indexed by the list's MenuID
     * minus one, not by tile position, so tile m5, which opens MenuID 1, expects FASL[0].
     */
    private static final int[] TILES = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7, R.id.m8, R.id.m9};
    private static final String[] FASL = {"ادعیه", "زیارات", "اعمال ماه‌ها", "اعمال روزهای هفته", "تعقیبات نماز",
            "مناجات", "اذكار", "نمازها", "آداب شب و روز"};

    @Test
    public void tileOpensSectionListAndBookmarkShortcutReopensSavedPage() throws Exception {
        FehrestActivity sections = sections(Host.menu());
        // No bookmark has been stored yet, so the shortcut shows the notice dialog instead of
        // starting a page.
        sections.findViewById(R.id.txtBookmark).performClick();
        assertEquals("نشانه‌ای ثبت نشده است.", dialogText());

        sections.findViewById(R.id.m5).performClick();
        DoaListActivity list = Host.next(sections, DoaListActivity.class);
        assertEquals("ادعیه", text(list, R.id.txtListHeader));
        assertEquals(Arrays.asList("دعای صبحگاهی", "دعای شامگاهی"), names(list));
        // Row 1 is the second doa. Its page is bookmarked next, so the shortcut afterwards must
        // reopen doa 8, page 1, row 1 with Select 1.
        row(list, 1).performClick();
        PageActivity page = Host.next(list, PageActivity.class);
        page.findViewById(R.id.imgBookmark).performClick();

        sections.findViewById(R.id.txtBookmark).performClick();
        PageActivity saved = Host.next(sections, PageActivity.class);
        assertPage(saved.getIntent(), 8, 1, 1, 1);
        assertEquals("شامگاهی", text(saved, R.id.txtDoaName));
    }

    @Test
    public void everyTileOpensItsOwnSection() throws Exception {
        FehrestActivity sections = sections(Host.menu());
        List<Integer> ids = new ArrayList<>();
        // Host.next takes each list as soon as its tile is clicked, so every tile's list is
        // checked before the next tile is clicked.
        for (int tile : TILES) {
            sections.findViewById(tile).performClick();
            DoaListActivity list = Host.next(sections, DoaListActivity.class);
            int id = list.getIntent().getIntExtra("MenuID", 0);
            ids.add(id);
            // The header is looked up through the MenuID carried by the intent. For example, tile
            // m1 gives MenuID 2, so the header must equal FASL[1].
            assertEquals(FASL[id - 1], text(list, R.id.txtListHeader));
            // Every section must list at least one row.
            assertTrue(names(list).size() > 0);
        }
        // MenuIDs in tile order: m1 opens 2, m5 opens 1, m9 opens 9.
        assertEquals(Arrays.asList(2, 6, 3, 7, 1, 4, 5, 8, 9), ids);
    }

    @Test
    public void lastReadShortcutFollowsTheReadPageWhileClearedBookmarkShowsDialog() throws Exception {
        FehrestActivity sections = sections(Host.menu());
        sections.findViewById(R.id.txtLastRead).performClick();
        // Nothing has been read yet, so the last-read shortcut shows its own notice.
        assertEquals("هنوز مطالعه‌ای ثبت نشده است.", dialogText());

        sections.findViewById(R.id.m2).performClick();
        DoaListActivity list = Host.next(sections, DoaListActivity.class);
        row(list, 0).performClick();
        PageActivity page = Host.next(list, PageActivity.class);
        // Two clicks switch the bookmark on and then off. The bookmark shortcut is back to its
        // notice, while last-read still points at the page that was opened.
        page.findViewById(R.id.imgBookmark).performClick();
        page.findViewById(R.id.imgBookmark).performClick();

        sections.findViewById(R.id.txtBookmark).performClick();
        assertEquals("نشانه‌ای ثبت نشده است.", dialogText());
        sections.findViewById(R.id.txtLastRead).performClick();
        // getNextStartedActivity pops the launch intent without building the page, so only its
        // extras are checked.
        Intent intent = shadowOf(sections).getNextStartedActivity();
        assertPage(intent, 26, 1, 1, 1);
        // The default passed is true, so this passes only if the extra is present and set to
        // false.
        assertEquals(false, intent.getBooleanExtra("PlayLoad", true));
    }

    @Test
    public void favouriteToggleIsStoredAndListedAfterRestart() throws Exception {
        MenuActivity menu = Host.menu();
        menu.findViewById(R.id.m2).performClick();
        DoaListActivity favourites = Host.next(menu, DoaListActivity.class);
        // Menu tile m2 opens the personal favourites list, which starts empty.
        assertEquals("فهرست برگزیده شخصی", text(favourites, R.id.txtListHeader));
        assertEquals(0, names(favourites).size());

        FehrestActivity sections = sections(menu);
        sections.findViewById(R.id.m5).performClick();
        DoaListActivity list = Host.next(sections, DoaListActivity.class);
        ToggleButton fav = row(list, 1).findViewById(R.id.tglFav);
        fav.performClick();
        assertTrue(fav.isChecked());
        // favouriteIds reads the table, which shows the toggle wrote doa 8 to the database and not
        // only to the row.
        assertEquals(Arrays.asList(8), favouriteIds());

        // The database helper is closed and reopened, then the app starts from the menu again, so
        // the favourite must come back from storage.
        G.myData.close();
        G.myData = new DatabaseHelper(G.context);
        menu = Host.start();
        menu.findViewById(R.id.m2).performClick();
        favourites = Host.next(menu, DoaListActivity.class);
        assertEquals(Arrays.asList("دعای شامگاهی"), names(favourites));
        assertTrue(((ToggleButton) row(favourites, 0).findViewById(R.id.tglFav)).isChecked());
        row(favourites, 0).performClick();
        // A page opened from the favourites list carries Select 0, where the section list gave 1.
        assertPage(shadowOf(favourites).getNextStartedActivity(), 8, 1, 1, 0);
    }

    @Test
    public void filterUnifiesLettersAndToggleActsOnTheFilteredRow() throws Exception {
        FehrestActivity sections = sections(Host.menu());
        sections.findViewById(R.id.m5).performClick();
        DoaListActivity list = Host.next(sections, DoaListActivity.class);
        // filter blocks until the adapter holds the expected count.
        filter(list, "xyz", 0);
        assertEquals(0, names(list).size());
        // The query's last letter has a different form from the one in the listed name. The single
        // match shows the filter treats the two forms as one letter.
        filter(list, "شامگاهي", 1);
        assertEquals(Arrays.asList("دعای شامگاهی"), names(list));
        ToggleButton fav = row(list, 0).findViewById(R.id.tglFav);
        fav.performClick();
        // Row 0 of the filtered list is doa 8, which is row 1 of the full list. The stored id
        // shows the toggle acts on the filtered item, not on its position.
        assertEquals(Arrays.asList(8), favouriteIds());
        filter(list, "", 2);
        // An empty query brings back both rows. Row 1's toggle is doa 8 again, so clicking it
        // removes the favourite.
        assertEquals(2, names(list).size());
        ((ToggleButton) row(list, 1).findViewById(R.id.tglFav)).performClick();
        assertEquals(0, favouriteIds().size());
    }


    private static FehrestActivity sections(MenuActivity menu) {
        menu.findViewById(R.id.m1).performClick();
        return Host.next(menu, FehrestActivity.class);
    }

    /**
     * Sets the query, then polls up to 250 times with a 20 ms sleep and an idle of the main looper
     * each time, so it waits about 5 s at most. If the count is never reached it returns quietly,
     * and the caller's own assertion then fails.
     */
    private static void filter(DoaListActivity list, String query, int count) throws InterruptedException {
        ((EditText) list.findViewById(R.id.tab_inputSearch)).setText(query);
        ListView lv = list.findViewById(R.id.tab_lv);
        for (int i = 0; i < 250 && lv.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            Host.idle(0);
        }
    }

    private static View row(DoaListActivity list, int position) {
        return rows(list).get(position);
    }

    private static List<View> rows(DoaListActivity list) {
        ListView lv = list.findViewById(R.id.tab_lv);
        // A ListView creates row views only during layout. Measuring and laying it out at a fixed
        // 1080x1920 fills its children, but only the rows that fit that size are returned.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) rows.add(lv.getChildAt(i));
        return rows;
    }

    private static List<String> names(DoaListActivity list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list))
            names.add(((TextView) row.findViewById(R.id.txtRowDoaName)).getText().toString());
        return names;
    }

    /**
     * Each extra defaults to -1, so a missing extra fails the comparison instead of matching a
     * zero.
     */
    private static void assertPage(Intent intent, int doa, int page, int row, int select) {
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(doa, page, row, select), Arrays.asList(intent.getIntExtra("Doa", -1),
                intent.getIntExtra("Page", -1), intent.getIntExtra("Row", -1), intent.getIntExtra("Select", -1)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Reads the message view of the most recently created dialog, so it must be called right
        // after the click that opens it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString();
    }

    private static List<Integer> favouriteIds() {
        List<Integer> ids = new ArrayList<>();
        // The ids are ordered so the list comparison does not depend on insertion order.
        try (Cursor c = DatabaseHelper.myDataBase.rawQuery("SELECT fav_id FROM favorite ORDER BY fav_id", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }
}
