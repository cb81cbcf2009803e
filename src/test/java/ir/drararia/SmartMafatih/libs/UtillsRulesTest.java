/*
 * Tests the static Utills helpers and Roozh directly: digit conversion, Gregorian to solar hijri
 * dates, write checks and file lookup across several storage roots. The last test also goes
 * through the settings screen, whose gallery checkbox removes or restores a .nomedia file in each
 * folder under the app folder.
 */
package ir.drararia.SmartMafatih.libs;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.Host;
import ir.drararia.SmartMafatih.MenuActivity;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtillsRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void digitsBecomeArabicOrPersian() {
        // ReplaceAdad swaps each of 0 to 9 for its Arabic-Indic digit and keeps every other
        // character; null stays null.
        assertEquals("سطر ١٢٣٤٥٦٧٨٩٠،", Utills.ReplaceAdad("سطر 1234567890،"));
        // ReplaceAdadFarsi uses the Persian digit forms and leaves '.', brackets and spaces alone;
        // an empty string stays empty.
        assertEquals("نسخه ۵.۶ (۲۶)", Utills.ReplaceAdadFarsi("نسخه 5.6 (26)"));
        assertEquals("", Utills.ReplaceAdadFarsi(""));
        assertNull(Utills.ReplaceAdad(null));
    }

    @Test
    public void roozhGivesSolarHijriDates() {
        // The dates cover the New Year edge (2023-03-20 to 1401/12/29, the next day 1402/1/1),
        // month 6 ending on day 31, a Gregorian leap day and 1403 ending on day 30 of month 12.
        // Results are printed with no zero padding.
        int[][] days = {{1979, 2, 11}, {2023, 3, 20}, {2023, 3, 21}, {2023, 9, 22}, {2023, 9, 23},
                {2024, 2, 29}, {2025, 3, 20}, {2025, 3, 21}, {2000, 1, 1}};
        String[] expected = {"1357/11/22", "1401/12/29", "1402/1/1", "1402/6/31", "1402/7/1",
                "1402/12/10", "1403/12/30", "1404/1/1", "1378/10/11"};
        for (int i = 0; i < days.length; i++) {
            // A new Roozh is made for each date, so no state carries over between cases.
            Roozh roozh = new Roozh();
            roozh.GregorianToPersian(days[i][0], days[i][1], days[i][2]);
            assertEquals(expected[i], roozh.toString());
        }
    }

    @Test
    public void writeAbilityAndLookupAcrossCards() throws Exception {
        String plain = tmp.newFile("plain").getPath(), b = tmp.newFolder("b").getPath(), c = tmp.newFolder("c").getPath();
        String missing = b + "/missing";
        // Write checks fail for a plain file and for a path that does not exist.
        assertFalse(Utills.checkWriteAbility(plain));
        assertFalse(Utills.checkWriteAbility(missing));
        assertTrue(Utills.checkWriteAbility(b));
        // Returns the index of the first root where the subfolder can be made: plain fails, so b
        // gives 1. It creates the subfolder there and gives -1 when no root works.
        assertEquals(1, Utills.checkWriteAbility(new String[]{plain, b, c}, "/SmartMafatih/"));
        assertTrue(new File(b, "SmartMafatih").isDirectory());
        assertEquals(-1, Utills.checkWriteAbility(new String[]{plain}, "/SmartMafatih/"));

        // mkdirs makes d26m1.mp3 a folder, and fileExist must then return null for it because only
        // regular files count.
        new File(c, "SmartMafatih/d26m1.mp3").mkdirs();
        for (String f : new String[]{b + "/SmartMafatih/d1m1.mp3", c + "/SmartMafatih/d1m1.mp3", c + "/SmartMafatih/d8m2.mp3"})
            new File(f).createNewFile();
        String[] cards = {missing, b, c};
        // d1m1.mp3 exists under both b and c; the earlier root wins, and the missing root is
        // passed over.
        assertEquals(new File(b, "SmartMafatih/d1m1.mp3"), Utills.fileExist(cards, "/SmartMafatih/", "d1m1.mp3"));
        assertEquals(new File(c, "SmartMafatih/d8m2.mp3"), Utills.fileExist(cards, "/SmartMafatih/", "d8m2.mp3"));
        assertNull(Utills.fileExist(cards, "/SmartMafatih/", "d26m1.mp3"));
        assertNull(Utills.fileExist(cards, "/SmartMafatih/", "d55m1.mp3"));
        // Names from every root are gathered, duplicates kept and the folder left out; sorting
        // removes any dependence on order.
        List<String> names = Utills.loadDirsFileList(cards, "/SmartMafatih/");
        Collections.sort(names);
        assertEquals(Arrays.asList("d1m1.mp3", "d1m1.mp3", "d8m2.mp3"), names);
    }

    @Test
    public void galleryCheckboxTogglesNomedia() throws Exception {
        MenuActivity menu = Host.menu();
        File app = new File(G.DEFAULT_PATH + G.SMARTQURAN_PATH), deep = new File(app, "a/b");
        deep.mkdirs();
        new File(app, "d1m1.mp3").createNewFile();
        menu.findViewById(R.id.m5).performClick();
        SettingActivity settings = Host.next(menu, SettingActivity.class);
        File[] nomedia = {new File(app, ".nomedia"), new File(app, "a/.nomedia"), new File(deep, ".nomedia")};
        // Opening settings must put a .nomedia file in the app folder and in each nested folder.
        for (File f : nomedia)
            assertTrue(f.exists());

        settings.findViewById(R.id.chkSaveToGallery).performClick();
        assertTrue(G.preferences.getBoolean("saveToGallery", false));
        for (File f : nomedia)
            assertFalse(f.exists());
        settings.findViewById(R.id.chkSaveToGallery).performClick();
        assertFalse(G.preferences.getBoolean("saveToGallery", true));
        for (File f : nomedia)
            assertTrue(f.exists());
        // Toggling never touches the audio files.
        assertTrue(new File(app, "d1m1.mp3").isFile());

        String path = G.DEFAULT_PATH;
        // With the root pointed at an empty temporary folder, removal must not create the app
        // folder; the path is put back before the check.
        G.DEFAULT_PATH = tmp.getRoot().getPath();
        Utills.recursiveAddNomedia(false);
        G.DEFAULT_PATH = path;
        assertFalse(new File(tmp.getRoot(), "SmartMafatih").exists());
    }
}
