/*
 * Robolectric tests for SearchActivity, opened from the menu's search tile or from a reading page.
 * The tests type into the fragments' boxes and press search, using the static widget fields the
 * fragment classes expose. They then read result counts, highlighted spans and the intents that
 * result rows start. Opened from the menu, search has three tabs, and results start PageActivity.
 * Opened from a page, it has two tabs, and a chosen row is returned as a result that the page
 * applies.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import ir.drararia.SmartMafatih.search.SearchActivity;
import ir.drararia.SmartMafatih.search.SearchFragmentFehrest;
import ir.drararia.SmartMafatih.search.SearchFragmentMatn;
import ir.drararia.SmartMafatih.search.SearchFragmentTarjome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The titles tab, index 2, is the one selected on a first open, and "دعای" lists 5 titles.
     */
    @Test
    public void searchFromMenuTile() throws Exception {
        SearchActivity search = openFromMenu(Host.start());
        TabLayout tabs = search.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ترجمه", tabText(tabs, 0));
        assertEquals("متن", tabText(tabs, 1));
        assertEquals("عناوین", tabText(tabs, 2));
        assertEquals(2, SearchActivity.viewPager.getCurrentItem());

        search(SearchFragmentFehrest.edtSearchText, SearchFragmentFehrest.btnSearch, "دعای");
        assertEquals("5 مورد یافت شد", SearchFragmentFehrest.txtSearchResult.getText().toString());
        ListView titles = SearchFragmentFehrest.lstSearch;
        assertEquals(5, titles.getCount());
        assertEquals("دعای صبحگاهی", rowText(titles, 0, R.id.txtRowDoaName));
        // A title opens its doa at page 1, row 1, with Select 0, and a long click on a title is
        // not handled.
        titles.getChildAt(0).performClick();
        assertPage(shadowOf(search).getNextStartedActivity(), 1, 1, 1, 0);
        assertFalse(titles.getChildAt(0).performLongClick());

        // Switching tabs stores the tab index in SearchActiveTab.
        tabs.getTabAt(1).view.performClick();
        Host.idle(0);
        assertEquals(1, G.preferences.getInt("SearchActiveTab", -1));
        search(SearchFragmentMatn.edtSearchText, SearchFragmentMatn.btnSearch, "الله");
        ListView rows = SearchFragmentMatn.lstSearch;
        assertEquals("21 مورد یافت شد", SearchFragmentMatn.txtSearchResult.getText().toString());
        // The span covers the word as stored, vowel marks included, though the query has none.
        assertEquals("[اللَّه]", highlights(rows, 0).toString());
        // The count text says 21, but rows load in batches: 15 at first, 5 more once the last
        // loaded row is selected, then the single remaining one.
        assertEquals(15, rows.getCount());
        rows.setSelection(14);
        Host.idle(0);
        assertEquals(20, rows.getCount());
        rows.setSelection(19);
        Host.idle(0);
        assertEquals(21, rows.getCount());

        rows.setSelection(0);
        Host.idle(0);
        rows.getChildAt(0).performClick();
        // Sheet item 0 opens the row's page with Select 1.
        clickSheetItem(0);
        assertPage(shadowOf(search).getNextStartedActivity(), 1, 1, 1, 1);
    }

    @Test
    public void searchFromPageReturnsRow() throws Exception {
        SearchActivity fromMenu = openFromMenu(Host.start());
        search(SearchFragmentFehrest.edtSearchText, SearchFragmentFehrest.btnSearch, "صبحگاهی");
        SearchFragmentFehrest.lstSearch.getChildAt(0).performClick();
        PageActivity page = Host.next(fromMenu, PageActivity.class);

        page.findViewById(R.id.txtSearch).performClick();
        // Only peeked, so the request stays queued for Host.next, which takes it when it builds
        // SearchActivity; the peeked intent is used later to deliver the result.
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        SearchActivity search = Host.next(page, SearchActivity.class);
        // Opened from a page, only two tabs show, the text tab is selected, and the title names
        // the doa.
        assertEquals(2, ((TabLayout) search.findViewById(R.id.tabs)).getTabCount());
        assertEquals(1, SearchActivity.viewPager.getCurrentItem());
        assertEquals("جستجو در دعای صبحگاهی", SearchFragmentMatn.txtSearchTitle.getText().toString());

        SearchFragmentMatn.chkWholeWord.setChecked(true);
        search(SearchFragmentMatn.edtSearchText, SearchFragmentMatn.btnSearch, "الله");
        assertEquals(2, SearchFragmentMatn.lstSearch.getCount());
        SearchFragmentMatn.chkWholeWord.setChecked(false);
        search(SearchFragmentMatn.edtSearchText, SearchFragmentMatn.btnSearch, "رحمتك");
        assertEquals(2, SearchFragmentMatn.lstSearch.getCount());
        SearchFragmentMatn.lstSearch.getChildAt(0).performClick();

        // Clicking a row finishes search with RESULT_OK, Row 7 and Page 2. Handing that result to
        // the page stores both values as the current position.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(7, result.getIntExtra("Row", 0));
        assertEquals(2, result.getIntExtra("Page", 0));
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(2, G.preferences.getInt("CurrentPage", 0));
        assertEquals(7, G.preferences.getInt("CurrentRow", 0));
    }

    @Test
    public void translationTabHighlightsAndShares() throws Exception {
        SearchActivity search = openFromMenu(Host.start());
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(0).view.performClick();
        Host.idle(0);
        // A row can carry more than one highlight, one for each occurrence in its translation.
        search(SearchFragmentTarjome.edtSearchText, SearchFragmentTarjome.btnSearch, "مهربان");
        ListView rows = SearchFragmentTarjome.lstSearch;
        assertEquals(4, rows.getCount());
        assertEquals("[مهربان]", highlights(rows, 0).toString());
        assertEquals("[مهربان, مهربان]", highlights(rows, 1).toString());

        rows.getChildAt(0).performClick();
        // Sheet item 1 shares the row's translation through a chooser, and a long click on a row
        // opens its page directly.
        clickSheetItem(1);
        Intent chooser = shadowOf(search).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("به نام خداوند بخشنده مهربان", send.getStringExtra(Intent.EXTRA_TEXT));

        rows.getChildAt(1).performLongClick();
        assertPage(shadowOf(search).getNextStartedActivity(), 1, 2, 10, 1);
    }

    @Test
    public void queryRules() throws Exception {
        SearchActivity search = openFromMenu(Host.start());
        search(SearchFragmentFehrest.edtSearchText, SearchFragmentFehrest.btnSearch, "دعای");
        // An empty query only shows a prompt dialog and leaves the previous 5 results listed.
        search(SearchFragmentFehrest.edtSearchText, SearchFragmentFehrest.btnSearch, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("عبارت جستجو را وارد فرمایید.", ((TextView) dialog.findViewById(R.id.txtDetailText)).getText().toString());
        assertEquals(5, SearchFragmentFehrest.lstSearch.getCount());

        // With whole-word matching on, "تسبی" finds nothing, and the list view is hidden.
        SearchFragmentFehrest.chkWholeWord.setChecked(true);
        search(SearchFragmentFehrest.edtSearchText, SearchFragmentFehrest.btnSearch, "نماز");
        assertEquals(2, SearchFragmentFehrest.lstSearch.getCount());
        search(SearchFragmentFehrest.edtSearchText, SearchFragmentFehrest.btnSearch, "تسبی");
        assertEquals("موردی یافت نشد.", SearchFragmentFehrest.txtSearchResult.getText().toString());
        assertEquals(View.GONE, SearchFragmentFehrest.lstSearch.getVisibility());

        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        Host.idle(0);
        search(SearchFragmentMatn.edtSearchText, SearchFragmentMatn.btnSearch, "خیر و برکة");
        assertEquals(1, SearchFragmentMatn.lstSearch.getCount());
        search(SearchFragmentMatn.edtSearchText, SearchFragmentMatn.btnSearch, "الرحيم");
        assertEquals(2, SearchFragmentMatn.lstSearch.getCount());
    }

    /**
     * The first open shows no help. The tab chosen then is reopened on the second launch, which
     * also shows help; back hides help without finishing, and btnTL shows it again.
     */
    @Test
    public void secondLaunchReopensTabWithHelp() throws Exception {
        MenuActivity menu = Host.start();
        SearchActivity first = openFromMenu(menu);
        assertEquals(View.GONE, first.findViewById(R.id.pHelp).getVisibility());
        ((TabLayout) first.findViewById(R.id.tabs)).getTabAt(0).view.performClick();
        Host.idle(0);
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(first.isFinishing());

        menu.findViewById(R.id.m3).performClick();
        SearchActivity second = Host.next(menu, SearchActivity.class);
        assertEquals(0, SearchActivity.viewPager.getCurrentItem());
        View help = second.findViewById(R.id.pHelp);
        assertEquals(View.VISIBLE, help.getVisibility());
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(second.isFinishing());
        second.findViewById(R.id.btnTL).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
    }

    /**
     * Host.start does not answer the first-run font dialog, so it is answered here when it is
     * still showing; later calls find it already closed.
     */
    private static SearchActivity openFromMenu(MenuActivity menu) {
        Dialog fontChoice = ShadowDialog.getLatestDialog();
        if (fontChoice != null && fontChoice.isShowing())
            fontChoice.findViewById(R.id.btnYekan).performClick();
        menu.findViewById(R.id.m3).performClick();
        return Host.next(menu, SearchActivity.class);
    }

    /**
     * Idling runs the work that the search button posts, so results are ready when this returns.
     */
    private static void search(EditText box, View button, String text) {
        box.setText(text);
        button.performClick();
        Host.idle(0);
    }

    private static String tabText(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView()).getText().toString();
    }

    private static String rowText(ListView list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * Returns the text under each background-colour span of a row's result, in the order getSpans
     * reports them.
     */
    private static List<String> highlights(ListView list, int index) {
        Spanned text = (Spanned) ((TextView) list.getChildAt(index).findViewById(R.id.txtRowResult)).getText();
        List<String> found = new ArrayList<>();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class))
            found.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        return found;
    }

    /**
     * Passes the item view, position and id the way a real tap on the grid would.
     */
    private static void clickSheetItem(int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private static void assertPage(Intent intent, int doa, int page, int row, int select) {
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(doa, intent.getIntExtra("Doa", -1));
        assertEquals(page, intent.getIntExtra("Page", -1));
        assertEquals(row, intent.getIntExtra("Row", -1));
        assertEquals(select, intent.getIntExtra("Select", -1));
    }
}
