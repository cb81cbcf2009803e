/*
 * Downloads one file from a URL into memory on a background thread, saves it either into a single
 * folder or under one of several storage roots, and reports the outcome through
 * FileDownloaderListener. start() first returns early with result code 2 if the file is already on
 * disk. It then checks connectivity and, for storage roots, finds a writable one, calls
 * onDownloadStart and launches the download thread. The thread checks the volatile cancel flag
 * before every byte and reports progress only when the rounded percentage changes. It then writes
 * the file, verifies .MP3 files by reading their metadata (code 1), and reports code 0 for
 * anything else. The listener field has to be assigned before start(), since every path calls it
 * without a null check.
 */
package ir.drararia.SmartMafatih.model;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.ConnectionDetector;
import ir.drararia.SmartMafatih.libs.Utills;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader {


    public int TIMEOUT_CONNECTION = 60000; //60 ثانیه
    public int TIMEOUT_SOCKET = 60000;//60 ثانیه
    public FileDownloaderListener onFileDownloaderListener;
    public int downloadid;
    Context context;
    private String URL;
    private int downloadCompletePercent = 0;
    /**
     * volatile because cancel() runs on a different thread from the download loop, which reads
     * this flag before each byte it reads.
     */
    private volatile boolean downloadCanceled = false;
    /**
     * When null, the file lives directly in folderPath; otherwise each entry is a root that
     * folderPath is appended to.
     */
    private String[] cardPaths;
    private String folderPath;
    private String FileName;

    /**
     * The listener is not a constructor argument, so it must be set on onFileDownloaderListener
     * separately before start() is called.
     */
    public FileDownloader(Context _context, int _downloadid, String url, String[] _cardPaths, String _folderPath, String fileName) {
        this.downloadid = _downloadid;
        URL = url;
        this.cardPaths = _cardPaths;
        this.folderPath = _folderPath;
        this.FileName = fileName;
        this.context = _context;
    }

    /**
     * Only stops the read loop: no listener callback follows a cancel, and bytes already buffered
     * are dropped without being written.
     */
    public void cancel() {
        Log.d("DOWNLOAD_CANCEL", FileName + " CANCELED");
        downloadCanceled = true;
    }

    /**
     * Resetting the flag and the percentage lets the same instance be started again after a cancel
     * or a finished download.
     */
    public void start() {
        downloadCanceled = false;
        downloadCompletePercent = 0;

        if (cardPaths != null)
        {
            File file = Utills.fileExist(cardPaths, folderPath, FileName);
            // A non-null result means the file is already present, so code 2 is reported and no
            // network work is done.
            if (file != null) {
                onFileDownloaderListener.onDownloadCompelete(2, file);
                return;
            }
        } else {
            File file = new File(folderPath, FileName);
            if (file.exists()) {
                onFileDownloaderListener.onDownloadCompelete(2, file);
                return;
            }
        }

        if (!(ConnectionDetector.isConnected(context))) {  //بررسی اتصال به اینترنت
            onFileDownloaderListener.onDownloadError(context.getString(R.string.عدم_اتصال_به_اینترنت));

        } else {
            // Index into cardPaths of the root to write under, -1 meaning none; with no roots it
            // is simply -1 and is never used.
            final int finalWritabePathIndex = (cardPaths != null) ? Utills.checkWriteAbility(cardPaths, folderPath) : -1;

            if (cardPaths != null && finalWritabePathIndex == -1) {
                onFileDownloaderListener.onDownloadError(context.getString(R.string.محدودیت_کارت_حافظه_اندروید));
            } else {

                // Runs the network and disk work off the calling thread, so progress, completion
                // and most error callbacks arrive on this background thread.
                Runnable r1 = new Runnable() {

                    @Override
                    public void run() {
                        try {


                            URL url = new URL(FileDownloader.this.URL);
                            URLConnection ucon = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                            // TIMEOUT_CONNECTION is applied as the read timeout and TIMEOUT_SOCKET
                            // as the connect timeout, both in milliseconds.
                            ucon.setReadTimeout(TIMEOUT_CONNECTION);
                            ucon.setConnectTimeout(TIMEOUT_SOCKET);

                            ucon.connect();

                            //Define InputStreams to read from the URLConnection.
                            InputStream is = ucon.getInputStream();
                            // URLConnection returns -1 here when the server sends no length.
                            int total = ucon.getContentLength();

                            BufferedInputStream bis = new BufferedInputStream(is);


                            // The whole file is held in memory until the loop ends; 5000 is only
                            // the starting capacity, and the buffer grows as bytes are appended.
                            ByteArrayBuffer baf = new ByteArrayBuffer(5000);

                            int current = 0;

                            while ((!downloadCanceled) && ((current = bis.read()) != -1)) {


                                baf.append((byte) current);
                                double downloadedKb = (double) baf.length() / 1024;

                                downloadedKb = Utills.round(downloadedKb, 1);


                                double totalKb = (double) total / 1024;
                                totalKb = Utills.round(totalKb, 1);


                                // Example: total 204800 bytes gives 200.0 KB; after 102400 bytes,
                                // 100.0 KB gives 50, so onDownloading fires about once per percent
                                // rather than once per byte.
                                int downloadCompeletePercentNew = (int) Math.round((downloadedKb * 100) / totalKb);

                                if (downloadCompletePercent != downloadCompeletePercentNew) {
                                    downloadCompletePercent = downloadCompeletePercentNew;

                                    // Raw byte counts are passed, not the rounded kilobytes used
                                    // for the percentage.
                                    onFileDownloaderListener.onDownloading(total, baf.length());

                                }

                            }
                            bis.close();
                            // A cancelled download writes nothing and reports nothing.
                            if (downloadCanceled) {

                            } else {

                                File filename1;
                                if (cardPaths == null)
                                    filename1 = new File(folderPath, FileName);
                                else
                                    filename1 = new File(cardPaths[finalWritabePathIndex] + folderPath, FileName);

                                FileOutputStream fos = new FileOutputStream(filename1);


                                // A write that fails partway leaves no truncated file that the
                                // existing-file check would report as complete.
                                try {
                                    fos.write(baf.toByteArray());
                                    fos.flush();
                                } catch (IOException e) {
                                    filename1.delete();
                                    throw e;
                                } finally {
                                    fos.close();
                                }

                                // The extension is compared in upper case, so ".mp3" and ".MP3"
                                // both take the verification path.
                                if (FileName.substring(FileName.lastIndexOf(".")).toUpperCase().equals(".MP3")) {

                                    try {
                                        // reading metadata fails if the downloaded audio file is corrupt
                                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                        // Opening the saved file as a media source and reading a
                                        // tag makes a corrupt audio file throw, which leads to the
                                        // catch below.
                                        mmr.setDataSource(filename1.toString());
                                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                        mmr.release();


                                        onFileDownloaderListener.onDownloadCompelete(1, filename1);
                                    } catch (Exception ex) {
                                        onFileDownloaderListener.onDownloadError(context.getString(R.string.خطای_دانلود_فایل_صوتی));

                                        // The Toast is posted to the main looper because this code
                                        // runs on the background thread.
                                        if (!filename1.delete())
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(G.context, "حذف نشد", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                    }
                                } else
                                    onFileDownloaderListener.onDownloadCompelete(0, filename1);
                            }
                        } catch (IOException e) {
                            // A message containing "No space left on device" maps to the
                            // storage-shortage text, any other message to the server-connection
                            // text, and a null message to the unknown-error text.
                            String message = e.getMessage();
                            if (message != null)
                                if (message.contains("(No space left on device)"))
                                    onFileDownloaderListener.onDownloadError(context.getString(R.string.کمبود_حافظه));
                                else
                                    onFileDownloaderListener.onDownloadError(context.getString(R.string.عدم_ارتباط_با_سرور));
                            else
                                onFileDownloaderListener.onDownloadError(context.getString(R.string.خطای_نامشخص));
                        }

                    }
                };

                Thread t1 = new Thread(r1);
                // Called on the caller's thread before the worker starts, so it always comes
                // before any progress callback.
                onFileDownloaderListener.onDownloadStart();
                t1.start();
            }
        }


    }

    public interface FileDownloaderListener {

        void onDownloadStart();

        /**
         * Both values are byte counts; total is whatever getContentLength returned.
         */
        void onDownloading(long total, long curentDownload);

        /**
         * result is 2 for a file that already existed, 1 for an MP3 that passed the metadata
         * check, and 0 for any other completed download.
         */
        void onDownloadCompelete(int result, File file);

        void onDownloadError(String error);
    }
}
