/*
 * Backs a list of reciters, each row showing a name, an image and download state for their
 * recordings. The `doaId` passed in picks the mode. With -1, each row counts how many of that
 * reciter's prayer files exist on local storage and opens `DownloadListMadahActivity`. Otherwise
 * each row is one prayer's file by that reciter, showing size and length, and a tap either opens
 * the prayer page or downloads the file through `FileDownloader` with a progress dialog. A static
 * player and `playingPos` drive sample playback, and the filter narrows `madahan` by name.
 */
package ir.drararia.SmartMafatih.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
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

public class DownloadMadahAdaptor extends ArrayAdapter<Madah> implements
		Filterable {
	Activity activity;
	/**
	 * List the rows are drawn from; `publishResults` replaces it with each filter result.
	 */
	public ArrayList<Madah> madahan;
	public FileDownloader dow;
	int doaId;

	/**
	 * Keeps the list given to the constructor so that filtering can start again from the full set
	 * after `madahan` is swapped.
	 */
	public ArrayList<Madah> mahahBackup;
	/**
	 * Static, so one sample plays at a time across all adapters; it is stopped and released before
	 * a new one is created.
	 */
	public static MediaPlayer mpSample;
	/**
	 * Position of the row whose sample is playing, or -1 when none; `getView` picks the stop or
	 * play icon by comparing it with the row.
	 */
	private int playingPos = -1;
	private ProgressDialog pDialog;

	public DownloadMadahAdaptor(Activity act, int textViewResourceId,
			ArrayList<Madah> madahanItems, int doaId) {
		super(act, textViewResourceId, madahanItems);
		activity = act;
		madahan = madahanItems;
		// Both fields start as the same list object; only `madahan` is reassigned by the filter.
		mahahBackup = madahanItems;
		this.doaId = doaId;
	}

	@Override
	public int getCount() {
		// `madahan` becomes null when a filter runs with a null constraint, so the list then shows
		// no rows.
		if (madahan == null)
			return 0;
		return madahan.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// A fresh row is inflated on every call and `convertView` is not reused, so click
		// listeners capturing `pos` are bound to a new view each time.
		view = inflater.inflate(R.layout.download_row_madah, parent, false);

		TextView txtDoaName = (TextView) view.findViewById(R.id.txtRowDoaName);
		txtDoaName.setTypeface(G.fontDefault);
		txtDoaName.setText(madahan.get(pos).name);

		ImageView imgMadah = (ImageView) view.findViewById(R.id.imgRowMadah);
		imgMadah.setImageBitmap(Madah.GetMadahBitmap("reciter/a"
				+ madahan.get(pos).id + ".png"));

		final TextView txtAllFile = (TextView) view
				.findViewById(R.id.txtRowAllFile);
		final TextView txtDownloaded = (TextView) view
				.findViewById(R.id.txtRowDownloaded);

		final ImageView imgDownloadStat = (ImageView) view
				.findViewById(R.id.imgRowDownloadStat);

		final ImageView imgPlaySample = (ImageView) view
				.findViewById(R.id.imgRowPlaySample);

		if (playingPos == pos)
			imgPlaySample.setImageResource(R.drawable.btn_stop43);
		else
			imgPlaySample.setImageResource(R.drawable.btn_play43);

		imgPlaySample.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the playing row stops it; tapping any other row replaces whatever sample
				// was playing.
				if (playingPos == pos) {
					mpSample.stop();
					playingPos = -1;
				} else {
					playingPos = pos;

					// The sample name, lowercased, is looked up as a raw resource of the app
					// package.
					int resID = G.context.getResources().getIdentifier(
							madahan.get(pos).samplefile.toLowerCase(), "raw",
							G.context.getPackageName());

					if (mpSample != null) {
						mpSample.stop();
						mpSample.release();
					}

					mpSample = MediaPlayer.create(G.context, resID);

					// When the sample ends, the playing state is cleared and rows are redrawn so
					// the icon returns to play.
					mpSample.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playingPos = -1;
							notifyDataSetChanged();
						}
					});

					mpSample.start();
				}
				// Redraws every row so the previously playing row also gets its play icon back.
				notifyDataSetChanged();

			}
		});

		final ImageView imgShare = (ImageView) view
				.findViewById(R.id.imgRowShare);

		// Reciter summary mode: a sample button is shown, sharing is hidden, and counts come from
		// all of the reciter's prayers.
		if (doaId == -1) {
			imgPlaySample.setVisibility(View.VISIBLE);
			imgShare.setVisibility(View.GONE);

			ArrayList<Doa> doas = Madah.getMadahDoaList(madahan.get(pos).id);

			int fileExist = 0;
			// Counts prayers whose `currentFileName` plus ".mp3" is found under /SmartMafatih/ on
			// any listed storage; e.g. 12 prayers with 5 present shows "12" and "5", and none
			// present shows "-".
			for (int i = 0, all = doas.size(); i < all; i++) {
				if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/",
						doas.get(i).currentFileName + ".mp3") != null) {
					fileExist++;
				}// end if
			}

			txtAllFile.setText(doas.size() + "");
			txtAllFile.setTypeface(G.fontDefault);
			txtDownloaded
					.setText(fileExist == 0 ? "-" : String.valueOf(fileExist));
			txtDownloaded.setTypeface(G.fontDefault);

			txtAllFile.setVisibility(View.VISIBLE);
			txtDownloaded.setVisibility(View.VISIBLE);

			// The full mark needs every file present, which also holds for a reciter with no
			// prayers (0 == 0).
			if (doas.size() == fileExist) {
				imgDownloadStat.setImageResource(R.drawable.mark_full);
			} else {
				imgDownloadStat.setImageResource(R.drawable.btn_download164);
			}

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(activity,
							DownloadListMadahActivity.class);
					intent.putExtra("MadahId", madahan.get(pos).id);
					activity.startActivityForResult(intent, 800);
				}
			});
		} else {
			imgPlaySample.setVisibility(View.GONE);

			// The stored value is split on "#": part 0 is the file base name and part 1 an integer
			// index used for size, length and the active reciter.
			final String[] res = Madah.getMadahDoaFile(madahan.get(pos).id, doaId)
					.split("#");

			String strFSize = Doa.getFileSize(doaId, Integer
					.parseInt(res[1]));
			txtAllFile.setText(strFSize);

			int time = Doa.getSoundLength(doaId, Integer
					.parseInt(res[1]));
			// Shown as whole units of 60 with a minute mark; e.g. 754 gives 754 / 60 = 12, shown
			// as 12'.
			txtDownloaded.setText((time / 60) + "'");

			if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/",
					res[0] + ".mp3") != null) {

				imgShare.setVisibility(View.VISIBLE);
				imgShare.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PageActivity.shareSound(activity, res[0]);
					}
				});

				imgMadah.setImageBitmap(Madah.GetMadahBitmap("reciter/a"
						+ madahan.get(pos).id + ".png"));
				imgDownloadStat.setImageResource(R.drawable.mark_full);

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Re-reads the index when clicked, then passes it minus one; e.g. index 3
						// passes 2.
						int madahDoaId = Integer.parseInt(Madah
								.getMadahDoaFile(madahan.get(pos).id, doaId)
								.split("#")[1]);

						Doa.ChangeActiveMadah(madahDoaId - 1, doaId);
						Intent intent = new Intent(activity, PageActivity.class);
						// Opens the prayer on page 1 at that page's first row, with no selection.
						int row = Matn.getFirstRowByPage(1, doaId);
						intent.putExtra("Row", row);
						intent.putExtra("Page", 1);
						intent.putExtra("Select", 0);
						intent.putExtra("Doa", doaId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.fast_fade_out,
								R.anim.fast_fade_in);

					}
				});

			} else {
				// `INVISIBLE` keeps the share button's space in the row, unlike `GONE`.
				imgShare.setVisibility(View.INVISIBLE);

				// Reciters without the file get the image from the reciter_dis folder.
				imgMadah.setImageBitmap(Madah.GetMadahBitmap("reciter_dis/a"
						+ madahan.get(pos).id + ".png"));
				imgDownloadStat.setImageResource(R.drawable.btn_download164);

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						// A new dialog is created per click, but it is only shown when the
						// downloader reports `onDownloadStart`.
						pDialog = new ProgressDialog(activity);
						pDialog.setMessage(activity
								.getString(R.string.درحال_دانلود));
						pDialog.setIndeterminate(false);
						pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pDialog.setMax(100);
						pDialog.setProgress(0);
						pDialog.setCancelable(false);
						// Cancel acts on the `dow` field, which is set to this click's downloader
						// below.
						pDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								activity.getString(R.string.انصراف),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dow.cancel();
									}
								});

						String fileName = Madah
								.getMadahDoaFile(madahan.get(pos).id, doaId)
								.split("#")[0]
								+ ".mp3";
						// Fetches `G.DownloadPath` plus the file name and stores it under
						// /SmartMafatih/ on the listed storage, so the existence check above then
						// finds it.
						dow = new FileDownloader(activity, 1,
								G.DownloadPath + fileName,
								G.loaclSDCards.getList(), "/SmartMafatih/",
								fileName);

						dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {

							@Override
							public void onDownloading(long downloadTotalSize,
									long downloadCompletedSize) {

								// Bytes are converted to MB rounded to one decimal; e.g. 3,145,728
								// bytes gives 3.0.
								final double downloadCompletedSize1 = Utills
										.round(downloadCompletedSize
												/ (1024 * 1024.0), 1);
								final double downloadTotalSize1 = Utills
										.round(downloadTotalSize
												/ (1024 * 1024.0), 1);

								// Integer percentage on longs; e.g. 3,145,728 of 10,485,760 bytes
								// gives 314,572,800 / 10,485,760 = 30.
								int DownloadComplete = (int) ((downloadCompletedSize * 100) / downloadTotalSize);

								pDialog.setProgress(DownloadComplete);
								// The message text is posted to the UI thread through
								// `runOnUiThread`, while the progress value is set directly.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										pDialog.setMessage(activity
												.getString(R.string.درحال_دانلود_آیه_از)
												+ downloadCompletedSize1
												+ "MB "
												+ activity
														.getString(R.string.از)
												+ downloadTotalSize1 + "MB");
									}
								});

							}

							@Override
							public void onDownloadStart() {
								pDialog.show();
							}

							@Override
							public void onDownloadError(final String errMessage) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										pDialog.dismiss();
										Utills.ShowDialog(activity, errMessage,
												false);
									}
								});
							}

							@Override
							public void onDownloadCompelete(int res_code,
									File audio) {
								// Closes the dialog, reports success and redraws, so the row
								// rechecks storage and switches to the downloaded state.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										pDialog.dismiss();
										Utills.ShowDialog(
												activity,
												activity.getString(R.string.دانلود_موفق),
												false);
										notifyDataSetChanged();
									}
								});
							}
						};
						dow.start();

					}
				});
			}
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// Taken when the filter is created; if it is null the current `madahan` is used
			// instead.
			ArrayList<Madah> orig = mahahBackup;

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<Madah> filteredArrayList = new ArrayList<Madah>();

				if (orig == null)
					orig = madahan;

				if (constraint != null) {
					if (orig != null && orig.size() > 0) {
						for (Madah s : orig) {
							// The constraint is uppercased but the name is not, so "ab" matches
							// only names containing "AB".
							if (s.name
									.contains(constraint.toString()
											.toUpperCase())) {
								filteredArrayList.add(s);
							}
						}
					}
					// `results.values` is set only for a non-null constraint; an empty list of
					// matches still yields an empty list rather than null.
					results.values = filteredArrayList;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence contraint,
					FilterResults results) {
				// Replaces the displayed list with the filter output, which is null after a null
				// constraint.
				madahan = (ArrayList<Madah>) results.values;
				notifyDataSetChanged();
			}

		};
	}

}// end class
