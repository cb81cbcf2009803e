/*
 * Renders Doa rows in one of two modes chosen by madahId. With -1, each row counts how many of a
 * Doa's .mp3 files exist locally and opens DownloadListDoaActivity with request code 900.
 * Otherwise, each row stands for the one file that Madah.getMadahDoaFile pairs with this madahId.
 * If the file exists, the row offers share and opens PageActivity; if not, it downloads the file
 * with FileDownloader behind a progress dialog. The lookup string is split on '#': part 0 is the
 * file base name, and part 1 is a number used as-is for size and length and minus one for
 * Doa.ChangeActiveMadah. getFilter replaces doaha with name matches taken from doahaBackup.
 */
package ir.drararia.SmartMafatih.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.PageActivity;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.FileDownloader;
import ir.drararia.SmartMafatih.model.Madah;
import ir.drararia.SmartMafatih.model.Matn;

import java.io.File;
import java.util.ArrayList;

public class DownloadDoaAdaptor extends ArrayAdapter<Doa> implements Filterable {
    Activity activity;
    /**
     * doaha is the list shown and gets replaced by filter results. doahaBackup keeps the list
     * passed to the constructor and is what the filter searches. Both start as the same reference.
     */
    public ArrayList<Doa> doaha, doahaBackup;
    /**
     * Holds the downloader from the latest download click so the dialog's cancel button can stop
     * it; each new click replaces it.
     */
    public FileDownloader dow;
    /**
     * -1 selects the summary mode in getView; any other value selects the single-file mode.
     */
    int madahId;
    private ProgressDialog pDialog;

    public DownloadDoaAdaptor(Activity activity, int resource, ArrayList<Doa> objects,
                              int madah) {
        super(activity, resource, objects);
        this.activity = activity;
        this.doaha = objects;
        doahaBackup = objects;
        this.madahId = madah;
    }

    @Override
    public int getCount() {
        // Guarded because publishResults sets doaha to null when the filter ran with a null
        // constraint, since res.values is then left unset.
        return doaha == null ? 0 : doaha.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so all listeners
        // below are bound for this position only.
        convertView = LayoutInflater.from(activity).inflate(R.layout.download_row_doa, parent, false);
        TextView txtDoaName = (TextView) convertView.findViewById(R.id.txtRowDoaName);
        txtDoaName.setTypeface(G.fontDefault);
        // The patterns are the two-character text sequences backslash-n and backslash-r stored
        // inside names, not real line breaks; each becomes a space.
        txtDoaName.setText(doaha.get(position).name.replace("\\n", " ").replace("\\r", " "));
        TextView txtDownloaded = (TextView) convertView.findViewById(R.id.txtRowDownloaded);
        TextView txtAllFile = (TextView) convertView.findViewById(R.id.txtRowAllFile);
        ImageView imgDownloadStat = (ImageView) convertView.findViewById(R.id.imgRowDownloadStat);
        ImageView imgShare = (ImageView) convertView.findViewById(R.id.imgRowShare);
        if (madahId == -1) {
            imgShare.setVisibility(View.GONE);
            // Counts nonzero madahId slots among the first G.MAX_MADAH_COUNT; for example, {3, 0,
            // 7, 0} gives 2. The next loop then checks fileNames[0] through fileNames[d-1] for an
            // .mp3 under /SmartMafatih/ in any storage on G.loaclSDCards.
            int dsh = 0;
            for (int i = 0; i < G.MAX_MADAH_COUNT; i++)
                if (doaha.get(position).madahId[i] != 0)
                    dsh++;
            final int d = dsh;
            int x = 0;
            for (int i = 0; i < d; i++)
                if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/",
                        doaha.get(position).fileNames[i] + ".mp3")!= null)
                    x++;
            txtDownloaded.setTypeface(G.fontDefault);
            // Shows '-' when no file is present. The full mark appears when d equals x, which
            // includes 0 of 0; otherwise the download icon is shown.
            txtDownloaded.setText(x == 0 ? "-" : x + "");
            txtAllFile.setTypeface(G.fontDefault);
            txtAllFile.setText(dsh + "");
            txtAllFile.setVisibility(View.VISIBLE);
            txtDownloaded.setVisibility(View.VISIBLE);
            if (d == x)
                imgDownloadStat.setImageResource(R.drawable.mark_full);
            else
                imgDownloadStat.setImageResource(R.drawable.btn_download164);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DownloadListDoaActivity.class);
                    intent.putExtra("DoaId", doaha.get(position).id);
                    // Request code 900 makes DownloadActivity refresh both fragment lists when
                    // this screen returns.
                    activity.startActivityForResult(intent, 900);
                }
            });
        } else {
            // For a lookup of "name#2", res[0] is "name" and res[1] is "2". A missing or
            // non-numeric second part makes the parse throw.
            final String[] res = Madah.getMadahDoaFile(madahId, doaha.get(position).id).split("#");
            txtAllFile.setText(Doa.getFileSize(doaha.get(position).id, Integer.parseInt(res[1])));
            // Integer division by 60 followed by a prime mark; 185 becomes 3'.
            txtDownloaded.setText(Doa.getSoundLength(doaha.get(position).id, Integer.parseInt(res[1])) / 60 + "'");
            // Whether the file is found decides if the row plays and shares it or downloads it.
            if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/", res[0] + ".mp3") != null) {

                imgShare.setVisibility(View.VISIBLE);
                imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageActivity.shareSound(activity, res[0]);
                    }
                });
                imgDownloadStat.setImageResource(R.drawable.mark_full);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup is redone at click time, and its number minus one is passed
                        // to Doa.ChangeActiveMadah before page 1 of this Doa is opened.
                        // FLAG_ACTIVITY_NEW_TASK is set on the launch intent.
                        Doa.ChangeActiveMadah(Integer.parseInt(Madah.getMadahDoaFile(madahId, doaha.get(position).id).split("#")[1]) - 1,
                                doaha.get(position).id);
                        Intent intent = new Intent(activity, PageActivity.class);
                        intent.putExtra("Row", Matn.getFirstRowByPage(1, Integer.valueOf(doaha.get(position).id)));
                        intent.putExtra("Page", 1);
                        intent.putExtra("Select", 0);
                        intent.putExtra("Doa", Integer.valueOf(doaha.get(position).id));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                    }
                });
            } else {
                imgShare.setVisibility(View.INVISIBLE);
                imgDownloadStat.setImageResource(R.drawable.btn_download164);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new dialog is built on each click. It cannot be cancelled by back or
                        // an outside touch, so before the downloader reports, the negative button
                        // that calls dow.cancel() is the user's only exit.
                        pDialog = new ProgressDialog(activity);
                        pDialog.setMessage(activity.getString(R.string.درحال_دانلود));
                        pDialog.setIndeterminate(false);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pDialog.setMax(100);
                        pDialog.setProgress(0);
                        pDialog.setCancelable(false);
                        pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.انصراف),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dow.cancel();
                                    }
                                });
                        String[] filepath = Madah.getMadahDoaFile(madahId, doaha.get(position).id).split("#");
                        // Uses the same base name plus .mp3 that the existence check searches for
                        // under /SmartMafatih/, so a completed download flips this row on the next
                        // refresh.
                        final String fileName = filepath[0] + ".mp3";
                        dow = new FileDownloader(activity, 1, G.DownloadPath + fileName,
                                G.loaclSDCards.getList(), "/SmartMafatih/", fileName);
                        dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                            @Override
                            public void onDownloading(long fileSize, long downloaded) {
                                // Converts bytes to megabytes rounded to one place, so 5,767,168
                                // bytes gives 5.5. The percentage multiplies by 100 in long
                                // arithmetic before dividing, so 3 MB of 12 MB gives 25.
                                final double downloadCompletedSize = Utills.round(downloaded / (1024d * 1024), 1);
                                final double downloadTotalSize = Utills.round(fileSize / (1024d * 1024), 1);
                                pDialog.setProgress((int) (downloaded * 100l / fileSize));
                                // The message update is posted with runOnUiThread, so it runs on
                                // the UI thread whichever thread calls onDownloading.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از)
                                                + downloadCompletedSize + "MB " + activity.getString(R.string.از) + downloadTotalSize + "MB");
                                    }
                                });
                            }

                            @Override
                            public void onDownloadStart() {
                                pDialog.show();
                            }

                            @Override
                            public void onDownloadError(final String errMessage) {
                                // Dismisses the dialog and shows the error text on the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pDialog.dismiss();
                                        Utills.ShowDialog(activity, errMessage, false);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadCompelete(int res, File file) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pDialog.dismiss();
                                        Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
                                        // Redraws the rows so the existence check now finds the
                                        // file and this row switches to its share and open
                                        // behaviour.
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        };
                        // Listener and dialog are both set before start, so onDownloadStart can
                        // show pDialog.
                        dow.start();
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter that searches doahaBackup, or doaha if the backup is null,
        // rather than the currently shown list, so successive queries do not narrow each other.
        return new Filter() {
            ArrayList<Doa> orig = doahaBackup;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults res = new FilterResults();
                final ArrayList<Doa> fil = new ArrayList<>();
                if (orig == null)
                    orig = doaha;
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final Doa g : orig) {
                            // Keeps names containing the upper-cased query. An empty query matches
                            // every Doa, while a null constraint leaves values null.
                            if (g.name.contains(constraint.toString().toUpperCase()))
                                fil.add(g);
                        }
                    }
                    res.values = fil;
                }
                return res;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Replaces the shown list, and getCount follows it; a null result makes the list
                // empty.
                doaha = (ArrayList<Doa>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
