/*
 * Shows one Madah by name and picture with its list of Doa entries, and on request downloads every
 * file for that Madah not yet found on local storage. The download-all button builds the
 * missing-file list, resets downloadIndex and downloadTotal, and calls resDownload. resDownload
 * starts one FileDownloader; each completion increments downloadIndex and calls resDownload again,
 * so files download one at a time in list order. A shared ProgressDialog shows progress. Its
 * cancel button sets downloadCanceled, which the progress and completion callbacks check to end
 * the chain.
 */
package ir.drararia.SmartMafatih.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.CircleButton;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.FileDownloader;
import ir.drararia.SmartMafatih.model.Madah;

import java.io.File;
import java.util.ArrayList;

public class DownloadListMadahActivity extends Activity {
    LinearLayout pRight, pLeft, pUp, pBottom;

    ListView listView;
    ImageView imgDownloadAll;
    private ProgressDialog pDialog;
    ArrayList<String> needDownload;
    /**
     * Read only by resDownload: while true it shows the dialog instead of starting a download.
     */
    public boolean downloadStarted = false;
    /**
     * Set by the dialog's cancel button; cleared each time resDownload starts a file.
     */
    public boolean downloadCanceled = false;
    public boolean downloadFailed = false;
    /**
     * Index in needDownload of the file being fetched; reset to 0 per download-all click and
     * advanced by each completion.
     */
    int downloadIndex;
    ArrayList<String> dirList = new ArrayList<>();
    int downloadTotal = 0;
    DownloadDoaAdaptor adapter;
    ArrayList<Doa> doaha;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setBackgroundResource skips a call that repeats the current id, so clearing to 0 first
        // makes each panel reload its drawable for the new configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadPrefrences(this);
        // The fullscreen flag is set before setContentView so the layout is built with it.
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_madah_activity);
        // Keeps the screen on while downloads run.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        // Progress runs 0 to 100. Back and outside touches are ignored, so the negative button is
        // the only way to close the dialog.
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Marks the run canceled and refreshes the rows. The running download stops at its
                // next progress report, where the flag is checked.
                downloadCanceled = true;
                pDialog.setProgress(0);
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        Bundle extras = getIntent().getExtras();
        int MadahId = 1;
        // Without extras MadahId stays 1; with extras lacking the key, Bundle.getInt returns 0.
        if (extras != null)
            MadahId = extras.getInt("MadahId");
        TextView CurrentRecitation = (TextView) findViewById(R.id.txtCurrentRecitation);
        Madah currentMadah = Madah.loadMadah(MadahId);
        CurrentRecitation.setText(currentMadah.name);
        CircleButton imgReciter = (CircleButton) findViewById(R.id.imgReciter);
        // Picture path is built from the id, e.g. MadahId 5 gives "reciter/a5.png".
        imgReciter.setImageBitmap(Madah.GetMadahBitmap("reciter/a" + MadahId + ".png"));
        doaha = Madah.getMadahDoaList(MadahId);
        listView = findViewById(R.id.lstQuran);
        adapter = new DownloadDoaAdaptor(this, R.id.lstQuran, doaha, MadahId);
        listView.setAdapter(adapter);

        imgDownloadAll = findViewById(R.id.imgDownloadAll);
        // Final copy so the anonymous click listener can capture it.
        final int finalMadahId = MadahId;
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When G.mIsPremium is false, a dialog is shown and nothing is downloaded.
                if (!G.mIsPremium) {
                    Utills.ShowDialog(DownloadListMadahActivity.this, getString(R.string.محدودیت_دانلود));
                    return;
                }
                // Scans the /SmartMafatih/ folder on each listed storage location, then asks for
                // this Madah's files (Doa id -1) missing from those files.
                dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartMafatih/");
                needDownload = Doa.getNotExistFileList(dirList, -1, finalMadahId);
                pDialog.show();
                downloadIndex = 0;
                // Fixed for the run; completions compare downloadIndex against it to decide
                // whether to chain.
                downloadTotal = needDownload.size();
                resDownload(DownloadListMadahActivity.this, pDialog, G.DownloadPath, needDownload);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Downloads the file at url[downloadIndex] from BaseURL plus its name into /SmartMafatih/,
     * then chains to the next on completion. An empty list, or an index past the end, closes the
     * dialog and reports success immediately. Example: two missing files give downloadTotal 2;
     * completions move downloadIndex 0→1→2, and at 2 the result dialog appears.
     */
    private void resDownload(final Activity activity, final ProgressDialog pDialog, final String BaseURL, final ArrayList<String> url) {
        if (url.size() > downloadIndex) {
            if (!downloadStarted) {
                // Clears a cancel from a previous run; chained calls only arrive while the flag is
                // already false.
                downloadCanceled = false;
                // Local final, so each listener cancels only the downloader it was attached to.
                final FileDownloader downloader = new FileDownloader(activity, 1, BaseURL + url.get(downloadIndex), G.loaclSDCards.getList(), "/SmartMafatih/", url.get(downloadIndex));
                downloader.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(final long uploadedBytes, final long totalBytes) {
                        int progress = (int) ((totalBytes * 100) / uploadedBytes);
                        pDialog.setProgress(progress);
                        // Message and cancel check run on the UI thread. The message shows a
                        // 1-based position, e.g. index 1 of 4 reads 2 then 4.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + (downloadIndex + 1) + activity.getString(R.string.از) + downloadTotal);
                                if (downloadCanceled)
                                    downloader.cancel();
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                        // Reset per file; the final dialog reads it to choose its message.
                        downloadFailed = false;
                        if (!downloadCanceled)
                            pDialog.show();
                    }

                    @Override
                    public void onDownloadError(final String error) {
                        // Closes the dialog and shows the error text. downloadIndex stays on this
                        // file and no further download is started from here.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();

                                Utills.ShowDialog(activity, error, false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int length, File file) {
                        // Moves to the next file; chaining continues only while files remain and
                        // no cancel was requested.
                        downloadIndex++;
                        if (downloadIndex < downloadTotal && !downloadCanceled)
                            resDownload(activity, pDialog, G.DownloadPath, url);
                        else {
                            // End of the run, reached after the last file or after a cancel seen
                            // at a completion.
                            pDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A canceled run skips the result dialog, but the list is
                                    // still refreshed.
                                    if (!downloadCanceled) {
                                        if (downloadFailed)
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
                                        else
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);

                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                };
                downloader.start();
            } else
                pDialog.show();
        } else {
            // Reached when nothing is missing locally, so no download is needed.
            pDialog.dismiss();
            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
        }
    }
}
