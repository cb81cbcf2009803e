/*
 * Robolectric tests run the Doa, Madah and Matn model queries against the shipped database and
 * assert exact ids, texts, row/page/second mappings, search hits and audio file names. Two tests
 * change stored state: the active reciter slot and the favourites. One test forces an upgrade by
 * raising G.DB_VER and reopening DatabaseHelper. The helpers at the end flatten results into id
 * lists or "doa:row" strings so they can be compared with one assertion.
 */
package ir.drararia.SmartMafatih;

import ir.drararia.SmartMafatih.libs.DatabaseHelper;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.Madah;
import ir.drararia.SmartMafatih.model.Matn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The models' queries on the shipped database (src/main/assets/SmartMafatih.sql). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {

    /**
     * getFehrestList takes a section number, and -1 lists every section in section order rather
     * than id order. The section 1 title, page count and first file name come back with each Doa.
     */
    @Test
    public void sectionListsKeepSectionOrderAndTheSavedReciterSlot() {
        List<Doa> section = Doa.getFehrestList(1);
        assertEquals(Arrays.asList(1, 8), ids(section));
        assertEquals("ادعیه", section.get(0).faslTitle);
        assertEquals(2, section.get(0).pages);
        assertEquals("d1m1", section.get(0).currentFileName);
        assertEquals("آداب شب و روز", Doa.getFehrestList(9).get(0).faslTitle);
        assertEquals(Arrays.asList(1, 8, 132, 40, 55, 60, 26, 70, 90), ids(Doa.getFehrestList(-1)));

        // The slot comes first, then the doa id, as Load(1).selectedMadah reading 2 shows. Slot 2
        // of doa 1 maps to file d1m3 and reciter id 3, so slot numbers and reciter ids differ.
        Doa.ChangeActiveMadah(2, 1);
        Doa first = Doa.getFehrestList(1).get(0);
        assertEquals("d1m3", first.currentFileName);
        assertEquals("علی مرادی", first.currentMadahName);
        assertEquals(3, first.currentMadahId);
        assertEquals(2, Doa.Load(1).selectedMadah);
        assertNull(Doa.Load(999));
    }

    @Test
    public void favouritesAreStoredOnceListedOnceAndKeptOnUpgrade() {
        // Adding the same id twice still lists it once.
        Doa.addFavorite(8);
        Doa.addFavorite(8);
        // The instance form marks the first doa of section 6, id 26. Clearing id 1, which was
        // never a favourite, leaves the list unchanged.
        Doa.getFehrestList(6).get(0).addFavorite();
        Doa.clearFavorite(1);
        // The argument -100 lists the favourites.
        assertEquals(Arrays.asList(8, 26), ids(Doa.getFehrestList(-100)));
        assertTrue(Doa.getFehrestList(9).get(0).favorite);
        assertFalse(Doa.getFehrestList(1).get(0).favorite);

        int version = G.DB_VER;
        try {
            // The raised version makes the new helper run onUpgrade on the open file. finally
            // restores the version even if reopening throws.
            G.DB_VER = version + 1;
            G.myData.close();
            G.myData = new DatabaseHelper(G.context);
        } finally {
            G.DB_VER = version;
        }
        // Favourites survive because onUpgrade drops and rebuilds only the listed shipped tables.
        assertEquals(Arrays.asList(8, 26), ids(Doa.getFehrestList(-100)));
        assertEquals(Arrays.asList(1, 8), ids(Doa.getFehrestList(1)));
        Doa.getFehrestList(-100).get(0).clearFavorite();
        assertEquals(Arrays.asList(26), ids(Doa.getFehrestList(-100)));
    }

    @Test
    public void pageTextAndRowPageMapping() {
        // The arguments are (doa, page), while getFirstRowByPage and getPageByRow take the page or
        // row first. Page 1 holds rows 1 to 6 and page 2 starts at row 7. Page 3 and row 11 do not
        // exist, giving an empty list and -1.
        List<Matn> page = Matn.getPageText(1, 1);
        assertEquals(6, page.size());
        assertEquals("بِسْمِ اللَّهِ الرَّحْمَنِ الرَّحِيمِ", page.get(0).text);
        assertEquals("سپس سه مرتبه بگو:", page.get(3).text);
        assertEquals("دعای صبحگاهی", page.get(0).doaName);
        assertEquals(7, Matn.getPageText(1, 2).get(0).row);
        assertEquals(0, Matn.getPageText(1, 3).size());
        assertEquals(7, Matn.getFirstRowByPage(2, 1));
        assertEquals(-1, Matn.getFirstRowByPage(3, 1));
        assertEquals(2, Matn.getPageByRow(10, 1));
        assertEquals(-1, Matn.getPageByRow(11, 1));
        assertEquals("سپس سه مرتبه بگو:", Matn.Load(4, 1).translate);
        assertNull(Matn.Load(11, 1));
    }

    @Test
    public void timingsMapRowsAndSecondsForTheChosenReciterSlot() {
        // The arguments are (second, slot, doa). Second 26 still falls in row 3, and row 5 starts
        // at 27 because row 4 has no timing (getSecondByRow gives -1). In slot 1, row 5 starts at
        // 21. Past the end, the last timed row, 10, is returned. Slot 3 has no timings and gives
        // 0.
        assertEquals(1, Matn.getRowBySecond(0, 0, 1));
        assertEquals(3, Matn.getRowBySecond(26, 0, 1));
        assertEquals(5, Matn.getRowBySecond(27, 0, 1));
        assertEquals(5, Matn.getRowBySecond(21, 1, 1));
        assertEquals(10, Matn.getRowBySecond(1000, 0, 1));
        assertEquals(0, Matn.getRowBySecond(1000, 3, 1));
        assertEquals(27, Matn.getSecondByRow(5, 0, 1));
        assertEquals(21, Matn.getSecondByRow(5, 1, 1));
        assertEquals(-1, Matn.getSecondByRow(4, 0, 1));
        assertEquals(-1, Matn.getSecondByRow(99, 0, 1));
        assertEquals(72, Doa.getSoundLength(1, 1));
        assertEquals(60, Doa.getSoundLength(8, 2));
        assertEquals(-1, Doa.getSoundLength(1, 4));

        // Making slot 1 active for doa 1 makes currentTimePos follow slot 1's timing, so row 5
        // reads 21 instead of 27.
        Doa.ChangeActiveMadah(1, 1);
        assertEquals(21, Matn.getPageText(1, 1).get(4).currentTimePos);
        assertEquals(21, Matn.Load(5, 1).currentTimePos);
    }

    @Test
    public void searchPatternsWithAndWithoutWholeWord() {
        // Each hit is [doa id, row]. Without whole word, "رحمن" also matches inside longer words,
        // but with whole word only 26:1 remains, and the partial "رحم" matches nothing. The last
        // argument limits the search to one doa. searchFehrest searches titles, where "ماز" is
        // only found as part of a word.
        assertEquals(Arrays.asList("1:1", "8:1", "26:1", "26:2"), found(Matn.search(null, "رحمن", false, null)));
        assertEquals(Arrays.asList("26:1"), found(Matn.search(null, "رحمن", true, null)));
        assertEquals(Collections.emptyList(), found(Matn.search(null, "رحم", true, null)));
        assertEquals(Arrays.asList("26:1", "26:8"), found(Matn.search(null, "الله", true, 26)));
        assertEquals(Arrays.asList("1:7", "1:10", "26:2", "132:2"), found(Matn.searchTarjome(null, "رحمت", false, null)));
        assertEquals(Arrays.asList("132:2"), found(Matn.searchTarjome(null, "رحمت", true, null)));
        assertEquals(Arrays.asList("26:1", "26:8"), found(Matn.searchTarjome(null, "خدا", true, 26)));
        assertEquals(Arrays.asList("60", "90"), titleIds(Matn.searchFehrest(null, "نماز", true)));
        assertEquals(Arrays.asList("60", "90"), titleIds(Matn.searchFehrest(null, "ماز", false)));
        assertEquals(Collections.emptyList(), titleIds(Matn.searchFehrest(null, "ماز", true)));
    }

    @Test
    public void missingFilesFollowDoaAndReciterSlots() {
        // File names follow "d<doa>m<slot>.mp3". -1 means every doa or every slot, and names
        // already in the given list are left out; the full set holds 16 files.
        assertEquals(Arrays.asList("d1m2.mp3", "d1m3.mp3"),
                Doa.getNotExistFileList(new ArrayList<>(Arrays.asList("d1m1.mp3")), 1, -1));
        assertEquals(Arrays.asList("d1m2.mp3", "d8m2.mp3", "d26m2.mp3", "d55m2.mp3", "d70m2.mp3"),
                Doa.getNotExistFileList(new ArrayList<>(), -1, 2));
        assertEquals(Arrays.asList("d60m1.mp3"), Doa.getNotExistFileList(new ArrayList<>(), 60, 1));
        ArrayList<String> all = Doa.getNotExistFileList(new ArrayList<>(), -1, -1);
        assertEquals(16, all.size());
        all.remove("d90m3.mp3");
        assertEquals(Arrays.asList("d90m3.mp3"), Doa.getNotExistFileList(all, -1, -1));

        // Reciter 1 with doa 60 gives "d60m1#2". getFileSize returns its size as text.
        assertEquals("d60m1#2", Madah.getMadahDoaFile(1, 60));
        assertEquals("", Madah.getMadahDoaFile(2, 90));
        assertEquals("0.4", Doa.getFileSize(60, 2));
        List<Integer> reciters = new ArrayList<>();
        for (Madah m : Madah.getFehrestList(60)) reciters.add(m.id);
        assertEquals(Arrays.asList(1, 3), reciters);
        assertEquals(5, Madah.getMadahDoaList(3).size());
    }

    private static List<Integer> ids(List<Doa> doas) {
        List<Integer> ids = new ArrayList<>();
        for (Doa d : doas) ids.add(d.id);
        return ids;
    }

    /**
     * Joins the first two cells of each row as "doa:row".
     */
    private static List<String> found(List<String[]> rows) {
        List<String> found = new ArrayList<>();
        for (String[] r : rows) found.add(r[0] + ":" + r[1]);
        return found;
    }

    private static List<String> titleIds(List<String[]> rows) {
        List<String> ids = new ArrayList<>();
        for (String[] r : rows) ids.add(r[0]);
        return ids;
    }
}
