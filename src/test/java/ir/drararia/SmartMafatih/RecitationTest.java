/*
 * Tests recitation against the download server set up by Host, whose media shadow gives every
 * recording 60 s. page() puts one mp3 on the server and clicks from the menu through a section and
 * its first doa to the reading page. The tests then pick a reciter or press play, and advance the
 * main looper to move the shadow player's clock, so highlighting and page turns can be checked at
 * known positions. A locked doa goes through the premium dialog, and an unreadable file leaves the
 * player stopped.
 */
package ir.drararia.SmartMafatih;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.drararia.SmartMafatih.model.Matn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recitation: choosing a reciter, playing from the current row, following the row timings. */
@RunWith(RobolectricTestRunner.class)
public class RecitationTest {

    /**
     * Choosing reciter 2 with no local file shows a progress dialog while the app downloads on its
     * own thread. waitFor polls the looper until the player runs, and by then the dialog is gone
     * and the file sits under DEFAULT_PATH + SMARTQURAN_PATH.
     */
    @Test
    public void chosenReciterIsDownloadedThenHighlightAndPageFollowTheAudio() throws Exception {
        PageActivity page = page(R.id.m5, "d1m2.mp3");
        page.findViewById(R.id.imgMadah).performClick();
        page.findViewById(R.id.tblRow2).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        Host.waitFor(() -> page.mp != null && page.mp.isPlaying());
        assertFalse(progress.isShowing());
        assertTrue(new File(G.DEFAULT_PATH + G.SMARTQURAN_PATH, "d1m2.mp3").isFile());
        assertEquals(1, G.preferences.getInt("R1_Sel", 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pPlayerLayout).getVisibility());
        // The 60 000 ms duration from Host.prepare is shown as 1:00.
        assertEquals("1:00", ((TextView) page.findViewById(R.id.txtTotalTime)).getText().toString());
        assertEquals(Set.of(1), highlighted(page));

        // Idle time moves the player's clock, so the highlight steps through rows as their start
        // times pass: row 2 by 10 s, row 3 by 17 s, and by 38 s the page has turned to 2 with row
        // 7.
        Host.idle(10000);
        assertEquals(Set.of(2), highlighted(page));
        Host.idle(7000);
        assertEquals(Set.of(3), highlighted(page));
        Host.idle(21000);
        assertEquals(2, G.CurrentPage);
        assertEquals(Set.of(7), highlighted(page));

        SeekBar bar = page.findViewById(R.id.barDownloader);
        // Called as a user drag. The following assertions check that the player's position, page
        // and highlight move back to page 1, row 3.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        Host.idle(0);
        assertEquals(14, page.mp.getCurrentPosition() / 1000);
        Host.idle(1500);
        assertEquals(1, G.CurrentPage);
        assertEquals(Set.of(3), highlighted(page));

        // play() toggles: this press pauses the player and hides its layout. Ten idle seconds
        // leave the row at 3, and the next press resumes at the same second.
        play(page);
        assertFalse(page.mp.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.pPlayerLayout).getVisibility());
        Host.idle(10000);
        assertEquals(3, G.CurrentRow);
        play(page);
        assertTrue(page.mp.isPlaying());
        assertEquals(14, page.mp.getCurrentPosition() / 1000);
    }

    /**
     * Doa 26 is locked. Pressing play shows the premium dialog, whose disable button sets
     * SmartShortActionID to 0 and shows a confirming message.
     */
    @Test
    public void lockedDoaShowsPremiumDialogWhoseButtonsWork() throws Exception {
        PageActivity page = page(R.id.m2, "d26m2.mp3");
        File file = new File(G.DEFAULT_PATH + G.SMARTQURAN_PATH, "d26m2.mp3");
        play(page);
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btnDisableSmartAction).getVisibility());
        premium.findViewById(R.id.btnDisableSmartAction).performClick();
        assertEquals(0, G.preferences.getInt("SmartShortActionID", 1));
        assertEquals(page.getString(R.string.غیرفعال_شدن_قلم_هوشمند),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString());

        // Tapping a word closes the dialog and highlights that word's row. When the dialog comes
        // up again, the disable button is gone, and purchase opens MahsulatActivity.
        TextView word = words(page).get(0);
        word.performClick();
        assertFalse(premium.isShowing());
        assertEquals(Set.of(((Matn) word.getTag()).row), highlighted(page));
        play(page);
        assertEquals(View.GONE, premium.findViewById(R.id.btnDisableSmartAction).getVisibility());
        premium.findViewById(R.id.btnGoPurchace).performClick();
        assertFalse(premium.isShowing());
        Host.next(page, MahsulatActivity.class);

        // Closing the dialog downloads nothing. Only with G.mIsPremium set does play fetch and
        // start the file, and the second play stops it again.
        play(page);
        premium.findViewById(R.id.btnClose).performClick();
        assertFalse(premium.isShowing());
        assertFalse(file.exists());

        G.mIsPremium = true;
        play(page);
        Host.waitFor(() -> page.mp != null && page.mp.isPlaying());
        assertTrue(file.isFile());
        play(page);

        G.mIsPremium = false;
        play(page);
        // The demo button finishes this page and opens doa 132. Destroying the old page leaves
        // G.activityPage on the new one and releases the old player.
        premium.findViewById(R.id.btnDemo).performClick();
        assertTrue(page.isFinishing());
        PageActivity demo = Host.next(page, PageActivity.class);
        assertEquals(132, demo.doa.id);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
        assertEquals(demo, G.activityPage);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(page.mp).getState());
    }

    @Test
    public void unreadableAudioLeavesThePlayerStopped() throws Exception {
        PageActivity page = page(R.id.m5, "d1m2.mp3");
        File file = new File(G.DEFAULT_PATH + G.SMARTQURAN_PATH, "d1m2.mp3");
        // The shadow player is told to fail prepare for this file's path, so the download
        // completes but playback never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.toString()), new IOException("Prepare failed."));
        page.findViewById(R.id.imgMadah).performClick();
        page.findViewById(R.id.tblRow2).performClick();
        Host.waitFor(() -> file.isFile() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.mp.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.pPlayerLayout).getVisibility());
    }

    /**
     * The first list row is built straight from the adapter, so no layout pass is needed before
     * clicking it.
     */
    private static PageActivity page(int sectionTile, String served) throws Exception {
        MenuActivity menu = Host.menu();
        Host.serve(served);
        menu.findViewById(R.id.m1).performClick();
        FehrestActivity sections = Host.next(menu, FehrestActivity.class);
        sections.findViewById(sectionTile).performClick();
        DoaListActivity list = Host.next(sections, DoaListActivity.class);
        ListView lv = list.findViewById(R.id.tab_lv);
        lv.getAdapter().getView(0, null, lv).performClick();
        return Host.next(list, PageActivity.class);
    }

    /**
     * All word views, in child order, whatever their row.
     */
    private static List<TextView> words(PageActivity page) {
        List<TextView> words = new ArrayList<>();
        ViewGroup text = page.findViewById(R.id.panQuranText);
        for (int i = 0; i < text.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) text.getChildAt(i);
            for (int k = 0; k < line.getChildCount(); k++)
                if (line.getChildAt(k).getTag() instanceof Matn)
                    words.add((TextView) line.getChildAt(k));
        }
        return words;
    }

    /**
     * A TreeSet keeps the rows sorted and unique, so the result compares equal to Set.of(...).
     */
    private static Set<Integer> highlighted(PageActivity page) {
        Set<Integer> rows = new TreeSet<>();
        for (TextView word : words(page))
            if (word.getCurrentTextColor() == G.HighLightTextColor)
                rows.add(((Matn) word.getTag()).row);
        return rows;
    }

    /**
     * Posted work from the click runs before the caller checks the player.
     */
    private static void play(PageActivity page) {
        page.findViewById(R.id.btnBL).performClick();
        Host.idle(0);
    }

}
