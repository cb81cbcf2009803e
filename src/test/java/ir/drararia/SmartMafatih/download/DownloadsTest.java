/*
 * Drives the app's download screens end to end under Robolectric, against audio files served over
 * local HTTP, and checks what ends up in the app's storage folder. menu() serves every name in ALL
 * before each scenario. The helpers then open screens and read rows, and awaitMessage turns each
 * outcome into the text of the app's message dialog. Scenarios set the static fields G.mIsPremium,
 * G.DownloadPath and the network state on the shown code path, and the ones they change before
 * their last assertion are put back afterwards.
 */
package ir.drararia.SmartMafatih.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.Host;
import ir.drararia.SmartMafatih.MenuActivity;
import ir.drararia.SmartMafatih.PageActivity;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The downloads screen and the other settings' "download every missing file", through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * All 16 file names, without the .mp3 extension, that menu() serves; the settings test expects
     * every one of them stored after its download-all.
     */
    private static final String[] ALL = ("d1m1 d1m2 d1m3 d8m1 d8m2 d26m2 d26m3 d132m1 d132m3 d40m1 d55m2 d60m3 "
            + "d60m1 d70m1 d70m2 d90m3").split(" ");

    @Test
    public void doaListDownloadsOneFileWithProgressThenSharesAndOpensPageAndCancelWritesNothing() throws Exception {
        // Before any download the first doa row counts 3 files and shows "-" rather than 0 as its
        // downloaded count.
        DownloadActivity downloads = downloads(menu());
        ListView doas = list(downloads, DownloadFragmentDoa.class);
        assertEquals("3", text(row(doas, 0), R.id.txtRowAllFile));
        assertEquals("-", text(row(doas, 0), R.id.txtRowDownloaded));
        row(doas, 0).performClick();
        DownloadListDoaActivity list = Host.next(downloads, DownloadListDoaActivity.class);
        ListView reciters = list.findViewById(R.id.lstQuran);
        // Before its file is stored, a row's share icon is hidden.
        assertEquals(View.INVISIBLE, row(reciters, 1).findViewById(R.id.imgRowShare).getVisibility());

        row(reciters, 1).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(list.getString(R.string.دانلود_موفق), awaitMessage());
        // The dialog must be closed with progress past 90 and the file actually written, not only
        // the success message shown.
        assertTrue(!progress.isShowing() && progress.getProgress() > 90 && stored("d1m2").isFile());
        // Returning RESULT_CANCELED to the downloads screen makes it refresh; the on-screen child,
        // not a fresh getView, must then show "1".
        shadowOf(downloads).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        Host.idle(0);
        assertEquals("1", text(doas.getChildAt(0), R.id.txtRowDownloaded));

        row(reciters, 1).findViewById(R.id.imgRowShare).performClick();
        // The share click starts a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(stored("d1m2")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Clicking a row whose file is already stored opens the page instead of downloading again.
        row(reciters, 1).performClick();
        assertEquals(1, Host.next(list, PageActivity.class).doa.selectedMadah);

        // A 4 MiB (4 << 20 = 4194304 bytes) d1m3.mp3 makes this download last long enough to press
        // cancel mid-way.
        try (FileOutputStream out = new FileOutputStream(new File(Host.serverFolder, "d1m3.mp3"))) {
            out.write(new byte[4 << 20]);
        }
        try {
            row(reciters, 2).performClick();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            settle();
            // After cancel no partial file may remain.
            assertFalse(progress.isShowing() || stored("d1m3").exists());
            // No message dialog follows a cancel, so the progress dialog is still the latest one.
            assertEquals(progress, ShadowDialog.getLatestDialog());
        } finally {
            // Runs Host.serve for d1m3.mp3 whether or not the assertions above pass.
            Host.serve("d1m3.mp3");
        }
    }

    @Test
    public void tabsRememberTheLastOneAndFilterByNameWhateverTheLetterForms() throws Exception {
        MenuActivity menu = menu();
        DownloadActivity downloads = downloads(menu);
        // On first open the pager starts on tab 1.
        assertEquals(1, DownloadActivity.viewPager.getCurrentItem());
        ((EditText) tab(downloads, DownloadFragmentDoa.class).findViewById(R.id.tab_inputSearch)).setText("\u06a9وتاه");
        ListView doas = list(downloads, DownloadFragmentDoa.class);
        // Filtering is not applied at once, so this waits until exactly one row is left.
        Host.waitFor(() -> doas.getAdapter().getCount() == 1);
        assertEquals("زیارت‌نامه كوتاه", text(row(doas, 0), R.id.txtRowDoaName));
        DownloadActivity.viewPager.setCurrentItem(0);
        // viewPager is static. Reopening from the same menu after finishing must land on tab 0,
        // the last one chosen.
        downloads.finish();
        downloads(menu);
        assertEquals(0, DownloadActivity.viewPager.getCurrentItem());
    }

    @Test
    public void reciterListPlaysSampleDownloadsOneFileThenDownloadAllNeedsPremiumAndSkipsStoredFiles() throws Exception {
        DownloadActivity downloads = downloads(menu());
        ListView reciters = list(downloads, DownloadFragmentMadah.class);
        // Reciter row 0 covers the six names in ALL ending in m1.
        assertEquals("6", text(row(reciters, 0), R.id.txtRowAllFile));
        row(reciters, 0).findViewById(R.id.imgRowPlaySample).performClick();
        // mpSample is static, so the first click must start it and the second stop it.
        assertTrue(DownloadMadahAdaptor.mpSample.isPlaying());
        row(reciters, 0).findViewById(R.id.imgRowPlaySample).performClick();
        assertFalse(DownloadMadahAdaptor.mpSample.isPlaying());

        row(reciters, 0).performClick();
        DownloadListMadahActivity list = Host.next(downloads, DownloadListMadahActivity.class);
        ListView doas = list.findViewById(R.id.lstQuran);
        assertEquals(6, doas.getAdapter().getCount());
        row(doas, 0).performClick();
        assertEquals(list.getString(R.string.دانلود_موفق), awaitMessage());
        assertEquals(View.VISIBLE, row(doas, 0).findViewById(R.id.imgRowShare).getVisibility());
        // Storing a 10-byte d8m1 lets the assertion below prove that download-all skips files
        // already present instead of fetching them again.
        try (FileOutputStream out = new FileOutputStream(stored("d8m1"))) {
            out.write(new byte[10]);
        }
        list.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(list.getString(R.string.محدودیت_دانلود), awaitMessage());
        // Waits a second so that any download started despite the premium refusal would have had
        // time to write d60m1.
        settle();
        assertFalse(stored("d60m1").exists());
        G.mIsPremium = true;
        list.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(list.getString(R.string.دانلود_موفق), awaitMessage());
        for (String name : new String[]{"d1m1", "d132m1", "d40m1", "d60m1", "d70m1"})
            assertEquals(2048, stored(name).length());
        assertEquals(10, stored("d8m1").length());
        // row() rebuilds the view from the adapter, so the reciter list must now count all 6 as
        // downloaded.
        assertEquals("6", text(row(reciters, 0), R.id.txtRowDownloaded));
        // Rows are matched by name rather than by position; the matching row's file is stored, so
        // its click opens the page.
        for (int i = 0; i < 6; i++)
            if (text(row(doas, i), R.id.txtRowDoaName).equals("تعقیب نماز صبح"))
                row(doas, i).performClick();
        assertEquals(1, Host.next(list, PageActivity.class).doa.selectedMadah);
    }

    @Test
    public void doaDownloadAllNeedsPremiumThenFetchesEveryMissingFileOfTheDoa() throws Exception {
        DownloadActivity downloads = downloads(menu());
        row(list(downloads, DownloadFragmentDoa.class), 0).performClick();
        DownloadListDoaActivity list = Host.next(downloads, DownloadListDoaActivity.class);
        list.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(list.getString(R.string.محدودیت_دانلود), awaitMessage());
        settle();
        // stored("") names a file in the storage folder, so its parent is that folder; it must
        // hold no .mp3 after the refusal.
        assertEquals(0, stored("").getParentFile().list((d, n) -> n.endsWith(".mp3")).length);
        G.mIsPremium = true;
        list.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(list.getString(R.string.دانلود_موفق), awaitMessage());
        assertTrue(stored("d1m1").isFile() && stored("d1m2").isFile() && stored("d1m3").isFile());
        // Download-all for this doa fetches exactly its three files and nothing else.
        assertEquals(3, stored("").getParentFile().list((d, n) -> n.endsWith(".mp3")).length);
    }

    @Test
    public void settingsDownloadAllNeedsPremiumThenFetchesEveryMissingFile() throws Exception {
        MenuActivity menu = menu();
        menu.findViewById(R.id.m5).performClick();
        SettingActivity settings = Host.next(menu, SettingActivity.class);
        settings.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(settings.getString(R.string.محدودیت_دانلود), awaitMessage());
        G.mIsPremium = true;
        settings.findViewById(R.id.imgDownloadAll).performClick();
        assertEquals(settings.getString(R.string.دانلود_موفق), awaitMessage());
        for (String name : ALL)
            assertTrue(name, stored(name).isFile());
    }

    @Test
    public void downloadErrorsAreReported() throws Exception {
        DownloadActivity downloads = downloads(menu());
        ListView doas = list(downloads, DownloadFragmentDoa.class);
        // Row 8 is the doa whose first reciter row is d90m3.
        row(doas, 8).performClick();
        DownloadListDoaActivity list = Host.next(downloads, DownloadListDoaActivity.class);
        View d90m3 = row(list.findViewById(R.id.lstQuran), 0);

        ConnectivityManager cm = list.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app must report it before trying the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        d90m3.performClick();
        assertEquals(list.getString(R.string.عدم_اتصال_به_اینترنت), awaitMessage());
        shadowOf(cm).setActiveNetworkInfo(network);

        String server = G.DownloadPath;
        // Pointing the base URL at a missing path makes the server answer 404, which must be
        // reported as a server error.
        G.DownloadPath = server + "missing/";
        d90m3.performClick();
        assertEquals(list.getString(R.string.عدم_ارتباط_با_سرور), awaitMessage());
        G.DownloadPath = server;

        File file = stored("d90m3");
        // Makes the metadata check of the downloaded file throw, which must give the audio-file
        // error and delete the file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(file.toString()), new IllegalArgumentException());
        d90m3.performClick();
        assertEquals(list.getString(R.string.خطای_دانلود_فایل_صوتی), awaitMessage());
        Host.waitFor(() -> !file.exists());

        File folder = file.getParentFile();
        for (File f : folder.listFiles())
            f.delete();
        // Replacing the storage folder with a plain file of the same name leaves nowhere to write,
        // which must give the storage message.
        assertTrue(folder.delete() && folder.createNewFile());
        d90m3.performClick();
        assertEquals(list.getString(R.string.محدودیت_کارت_حافظه_اندروید), awaitMessage());
    }

    private static MenuActivity menu() throws Exception {
        // Host.menu opens the main menu; every name in ALL is then served so each scenario starts
        // with the full set available.
        MenuActivity menu = Host.menu();
        for (String name : ALL)
            Host.serve(name + ".mp3");
        return menu;
    }

    private static DownloadActivity downloads(MenuActivity menu) throws Exception {
        // The m4 item opens the downloads screen.
        menu.findViewById(R.id.m4).performClick();
        return Host.next(menu, DownloadActivity.class);
    }

    private static View tab(DownloadActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        // Fails the test naming the fragment type if no such tab is attached.
        throw new AssertionError(type.getSimpleName());
    }

    private static ListView list(DownloadActivity activity, Class<? extends Fragment> type) {
        return tab(activity, type).findViewById(R.id.lstQuran);
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no view to reuse, so it shows the adapter's current data
        // rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static File stored(String name) {
        // Where the app keeps a downloaded file: G.DEFAULT_PATH + G.SMARTQURAN_PATH, then the name
        // plus ".mp3".
        return new File(G.DEFAULT_PATH + G.SMARTQURAN_PATH, name + ".mp3");
    }

    /** Waits for the app's message dialog, closes it and returns its text. */
    private static String awaitMessage() throws InterruptedException {
        // Requiring txtDetailText keeps a showing progress dialog from being taken for the
        // message.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = text(dialog.getWindow().getDecorView(), R.id.txtDetailText);
        // Closing with btnOK lets the next call wait for a new message instead of this one.
        dialog.findViewById(R.id.btnOK).performClick();
        return text;
    }


    private static void settle() throws InterruptedException {
        // Waits one second of wall-clock time through Host.waitFor, for work that gives no signal
        // when it ends.
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
    }
}
