/*
 * Shows one Doa by name with the Madah entries for it, and on request downloads every file for
 * that Doa not yet found on local storage. The download-all button builds the missing-file list,
 * resets downloadIndex and downloadTotal, then calls resDownload. resDownload starts one
 * FileDownloader; its completion callback increments downloadIndex and calls resDownload again, so
 * files download one at a time in list order. One ProgressDialog is shared by the whole run. Its
 * cancel button sets downloadCanceled, which the progress and completion callbacks check to stop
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
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.FileDownloader;
import ir.drararia.SmartMafatih.model.Madah;

import java.io.File;
import java.util.ArrayList;

public class DownloadListDoaActivity extends Activity {
    LinearLayout pRight, pLeft, pUp, pBottom;

    ListView listView;
    ImageView imgDownloadAll;
    private ProgressDialog pDialog;
    ArrayList<String> needDownload;
    /**
     * Downloader for the file in flight; replaced on each resDownload call, so the progress
     * callback cancels the current one.
     */
    public FileDownloader dow;
    /**
     * Read only by resDownload: while true it shows the dialog instead of starting a download.
     */
    public boolean downloadStarted = false;
    /**
     * Set by the dialog's cancel button; cleared whenever resDownload starts a file.
     */
    public boolean downloadCanceled = false;
    public boolean downloadFailed = false;
    /**
     * Index in needDownload of the file being fetched; reset to 0 on each download-all click and
     * advanced by each completion.
     */
    int downloadIndex;
    ArrayList<String> dirList = new ArrayList<>();
    int downloadTotal = 0;
    DownloadMadahAdaptor adapter;
    ArrayList<Madah> madahan;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setBackgroundResource ignores a call that repeats the current resource id, so clearing
        // to 0 first forces each panel to reload its drawable for the new configuration.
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
        // The fullscreen flag is applied before setContentView so the layout is built with it.
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_doa_activity);
        // Keeps the screen on so long downloads are not interrupted by the display sleeping.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        // Progress runs from 0 to 100. Back and outside touches do not close the dialog; only the
        // negative button below does.
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Marks the run canceled and refreshes the rows for files already saved. The
                // running download is not stopped here but at its next progress report, which
                // checks this flag.
                downloadCanceled = true;
                adapter.notifyDataSetChanged();
                pDialog.setProgress(0);
                dialog.dismiss();
            }
        });
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        Bundle extras = getIntent().getExtras();
        int DoaId = 1;
        // Without extras DoaId stays 1; with extras lacking the key, Bundle.getInt returns 0.
        if (extras != null)
            DoaId = extras.getInt("DoaId");
        TextView CurrentRecitation = (TextView) findViewById(R.id.txtCurrentRecitation);
        Doa currentDoa = Doa.Load(DoaId);
        CurrentRecitation.setText(currentDoa.name);
        madahan = Madah.getFehrestList(DoaId);
        listView = findViewById(R.id.lstQuran);
        adapter = new DownloadMadahAdaptor(this, R.id.lstQuran, madahan, DoaId);
        listView.setAdapter(adapter);

        imgDownloadAll = findViewById(R.id.imgDownloadAll);
        // Final copy so the anonymous click listener can capture it.
        final int finalDoaId = DoaId;
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When G.mIsPremium is false, a dialog is shown and nothing is downloaded.
                if (!G.mIsPremium) {
                    Utills.ShowDialog(DownloadListDoaActivity.this, getString(R.string.محدودیت_دانلود));
                    return;
                }
                // Scans the /SmartMafatih/ folder on each listed storage location, then asks for
                // this Doa's files (Madah id -1) missing from those files.
                dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartMafatih/");
                needDownload = Doa.getNotExistFileList(dirList, finalDoaId, -1);
                pDialog.show();
                downloadIndex = 0;
                // Fixed per run; the completion callback compares downloadIndex against it to
                // decide whether to chain.
                downloadTotal = needDownload.size();
                resDownload(DownloadListDoaActivity.this, pDialog, G.DownloadPath, needDownload);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Downloads the file at url[downloadIndex] from BaseURL plus its name into /SmartMafatih/ and
     * chains to the next file on completion. An empty list, or an index already past the end,
     * closes the dialog and reports success at once. Example: three missing files give
     * downloadTotal 3; completions move downloadIndex 0→1→2→3, and at 3 the chain ends with the
     * result dialog.
     */
    private void resDownload(final Activity activity, final ProgressDialog pDialog, final String BaseURL, final ArrayList<String> url) {
        if (url.size() > downloadIndex) {
            if (!downloadStarted) {
                // Clears a cancel left by an earlier run; chained calls only arrive while the flag
                // is already false.
                downloadCanceled = false;
                dow = new FileDownloader(activity, 1, BaseURL + url.get(downloadIndex), G.loaclSDCards.getList(), "/SmartMafatih/", url.get(downloadIndex));
                dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(final long uploadedBytes, final long totalBytes) {
                        int progress = (int) ((totalBytes * 100) / uploadedBytes);
                        pDialog.setProgress(progress);
                        // Message and cancel check run on the UI thread. The message shows a
                        // 1-based position, e.g. index 0 of 3 reads 1 then 3.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + (downloadIndex + 1) + activity.getString(R.string.از) + downloadTotal);
                                if (downloadCanceled)
                                    dow.cancel();
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                        // Reset per file; the final dialog reads this flag to choose its message.
                        downloadFailed = false;
                        if (!downloadCanceled)
                            pDialog.show();
                    }

                    @Override
                    public void onDownloadError(final String error) {
                        // Closes the dialog and shows the error text. downloadIndex is not
                        // advanced here and resDownload is not called again.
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
                        // Advances to the next file; the chain continues only while files remain
                        // and no cancel was requested.
                        downloadIndex++;
                        if (downloadIndex < downloadTotal && !downloadCanceled)
                            resDownload(activity, pDialog, G.DownloadPath, url);
                        else {
                            // End of the run, reached by finishing the last file or by a cancel
                            // seen after a completion.
                            pDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A canceled run shows no result dialog, but the list is still
                                    // refreshed below.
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
                dow.start();
            } else
                pDialog.show();
        } else {
            // Reached when the list is empty, i.e. every file already exists locally.
            pDialog.dismiss();
            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
        }
    }
}
