/*
 * Builds a settings screen whose checkboxes and spinners start from values in G and write every
 * change back through a G.preferences editor. A storage spinner picks a writable card for the
 * SmartMafatih folder and shows that card's free and total space. The download-all button first
 * checks the premium flag. It then lists the files missing from the folders on the known cards and
 * fetches them one at a time. resDownload starts a FileDownloader for needDownload[downloadIndex],
 * and its completion callback moves the index on and calls resDownload again until downloadTotal
 * is reached or the run is canceled.
 */
package ir.drararia.SmartMafatih.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.MenuActivity;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.FileDownloader;
import ir.drararia.SmartMafatih.model.SDCards;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingFragmentOther extends Fragment {

	/**
	 * The download state is static, so every instance of this fragment shares it for the life of
	 * the process. The click handler resets downloadIndex and downloadTotal before each run
	 * because resDownload reads them.
	 */
	private static boolean downloadFailed = false;
	private static boolean downloadStarted = false;
	private static boolean downloadCanceled = false;
	private static int downloadTotal = 0;
	private static int downloadIndex = 0;

	private AppCompatCheckBox chkPlaySplash, chkFullscreen, chkPlayFlip, chkVibrateTouch, chkScreenOn, chkSaveToGallery;
	public static AppCompatSpinner spinOrientationTypes;
	private AppCompatSpinner spinLanguage, spinSD;
	private int spinOrientationTypesCount = 0;
	Button imgDownloadAll;
	private ProgressDialog pDialog;

	ArrayList<String> dirList = new ArrayList<String>();
	ArrayList<String> needDownload;
	/**
	 * Also static, so the cancel button and the progress callback reach the downloader of the
	 * current run.
	 */
	private static FileDownloader dow;

	/**
	 * One step of the download chain. With files left, it creates and starts a downloader for the
	 * current index; when downloadStarted is set, it only shows the dialog again. With an empty
	 * list (size 0, index 0) it goes straight to the else branch, dismissing the dialog and
	 * showing the success string.
	 */
	private void resDownload(final Activity activity, final ProgressDialog pDialog, final String basePath, final ArrayList<String> needDownload) {
		if (needDownload.size() > downloadIndex) {
			if (!downloadStarted) {
				downloadCanceled = false;
				// The downloader receives basePath joined with the current name, the card list,
				// the folder name and the bare name.
				dow = new FileDownloader(activity, 1, basePath + needDownload.get(downloadIndex), G.loaclSDCards.getList(), "/SmartMafatih/", needDownload.get(downloadIndex));
				dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
					// An error does not move downloadIndex or call resDownload, so the chain stops
					// at the failing file after the message is shown on the UI thread.
					@Override
					public void onDownloadError(final String errMessage) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pDialog.dismiss();
								Utills.ShowDialog(activity, errMessage, false);
							}
						});

					}

					@Override
					public void onDownloadCompelete(int index, File file) {
						downloadIndex++;
						if ((downloadIndex < downloadTotal) && (!downloadCanceled)) {
							// Recursion passes G.DownloadPath rather than the basePath argument;
							// the click handler passes the same value.
							resDownload(activity, pDialog, G.DownloadPath, needDownload);
						} else {
							pDialog.dismiss();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!downloadCanceled) {
										if (downloadFailed)
											Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
										else
											Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
									}
								}
							});
						}
					}

					@Override
					public void onDownloading(long length, long downloaded) {
						// Multiplying before dividing keeps integer precision: 512 of 2048 bytes
						// gives 51200 / 2048 = 25, which fits the dialog's max of 100.
						int percent = (int) ((downloaded * 100) / length);
						pDialog.setProgress(percent);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Shows a 1-based position, so index 0 of 5 reads as 1 of 5. Every
								// progress tick also checks the cancel flag and stops the running
								// downloader.
								pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + (downloadIndex + 1) + activity.getString(R.string.از) + downloadTotal);
								if (downloadCanceled)
									dow.cancel();
							}
						});
					}

					@Override
					public void onDownloadStart() {
						// Clears the failure flag at the start of each file. The dialog stays
						// hidden if a cancel has already been requested.
						downloadFailed = false;
						if (!downloadCanceled)
							pDialog.show();
					}
				};
				dow.start();
			} else {
				pDialog.show();
			}
		} else {
			pDialog.dismiss();
			Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.setting_fragment_other, container, false);

		spinLanguage = (AppCompatSpinner) rootView.findViewById(R.id.spinLanguage);
		final String[] LanguageT = getResources().getStringArray(R.array.LanguageTitles);
		// Overriding getDropDownView to call getView makes the open list reuse the spinner_item
		// layout of the closed spinner; the storage and orientation adapters do the same.
		final ArrayAdapter<String> adapterLanguage = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, LanguageT) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};

		TextView txtAvailableSize = (TextView) rootView.findViewById(R.id.txtAvailableSize);
		spinSD = (AppCompatSpinner) rootView.findViewById(R.id.spinSD);
		LinearLayout pSDCard = (LinearLayout) rootView.findViewById(R.id.pSDCard);
		// The card chooser is shown only when more than one card is counted.
		if (G.loaclSDCards.Count > 1) {
			pSDCard.setVisibility(View.VISIBLE);
		} else {
			pSDCard.setVisibility(View.GONE);
		}
		txtAvailableSize.setText(getAvailableDisk());
		final ArrayAdapter<String> adapterSD = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, G.loaclSDCards.sdListWriteAbleSortedBySize) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		spinSD.setAdapter(adapterSD);
		// Starts the spinner on the position of the stored default path within the sorted writable
		// list.
		spinSD.setSelection(Arrays.asList(G.loaclSDCards.sdListWriteAbleSortedBySize).indexOf(G.DEFAULT_PATH));

		spinSD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long arg3) {
				// The chosen card is accepted only if the app folder can be created on it.
				// Otherwise a dialog is shown and the selection goes back to the current default
				// path's position.
				if (!Utills.makeFolder(G.loaclSDCards.sdListWriteAbleSortedBySize[spinSD.getSelectedItemPosition()] + "/SmartMafatih/")) {
					Utills.ShowDialog(getActivity(), getResources().getString(R.string.برو_کپی_کن), false);
					spinSD.setSelection(Arrays.asList(G.loaclSDCards.sdListWriteAbleSortedBySize).indexOf(G.DEFAULT_PATH));
				} else {
					// On success the card becomes the default path, the size label is recomputed
					// for it, the path is saved under "DefaultPath", and the .nomedia handling is
					// applied again with the current gallery setting.
					G.DEFAULT_PATH = G.loaclSDCards.sdListWriteAbleSortedBySize[spinSD.getSelectedItemPosition()];
					txtAvailableSize.setText(getAvailableDisk());
					SharedPreferences.Editor preferencesEditor = G.preferences.edit();
					preferencesEditor.putString("DefaultPath", G.DEFAULT_PATH);
					preferencesEditor.apply();
					Utills.recursiveAddNomedia(G.saveToGallery);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		ImageView imgRefreshSD = (ImageView) rootView.findViewById(R.id.imgRefreshSD);
		imgRefreshSD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On API 30 and above without all-files access, the permission dialog is shown,
				// but the rescan below still runs.
				if(Build.VERSION.SDK_INT >= 30) {
					if(!Environment.isExternalStorageManager()){
						MenuActivity.showAllFilePermissionDialog(getActivity(), true);
					}
				}
				
				// Rescans the cards and swaps in a new adapter. The selection listener set above
				// stays attached to the spinner, so the current card is selected again.
				G.loaclSDCards = new SDCards();
				final ArrayAdapter<String> adapterSD = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, G.loaclSDCards.sdListWriteAbleSortedBySize) {
					public View getView(int position, View convertView, ViewGroup parent) {
						return super.getView(position, convertView, parent);
					}

					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						return super.getView(position, convertView, parent);
					}
				};
				spinSD.setAdapter(adapterSD);
				spinSD.setSelection(adapterSD.getPosition(G.DEFAULT_PATH));
			}
		});

		chkPlaySplash = (AppCompatCheckBox) rootView.findViewById(R.id.chkPlaySplash);
		chkPlaySplash.setChecked(G.PlaySplash);
		chkPlaySplash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor preferencesEditor = G.preferences.edit();
				preferencesEditor.putBoolean("PlaySplash", arg1);
				preferencesEditor.apply();
			}

		});
		chkFullscreen = (AppCompatCheckBox) rootView.findViewById(R.id.chkFullscreen);
		chkFullscreen.setChecked(G.isFullscreen);
		chkFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The preference is written before forceResetApp, so the new value is stored even
				// if the restart dialog is dismissed.
				SharedPreferences.Editor preferencesEditor = G.preferences.edit();
				preferencesEditor.putBoolean("Fullscreen", arg1);
				preferencesEditor.apply();
				forceResetApp();
			}

		});

		chkScreenOn = (AppCompatCheckBox) rootView.findViewById(R.id.chkScreenOn);
		chkScreenOn.setChecked(G.keepScreenOn);
		chkScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// This handler and the splash, flip and vibrate ones write only their preference
				// key and leave the matching G field as it is.
				SharedPreferences.Editor preferencesEditor = G.preferences.edit();
				preferencesEditor.putBoolean("keepScreenOn", arg1);
				preferencesEditor.apply();
			}

		});

		chkPlayFlip = (AppCompatCheckBox) rootView.findViewById(R.id.chkPlayFlip);
		chkPlayFlip.setChecked(G.PlayFlip);
		chkPlayFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor preferencesEditor = G.preferences.edit();
				preferencesEditor.putBoolean("PlayFlip", arg1);
				preferencesEditor.apply();
			}

		});

		chkSaveToGallery = (AppCompatCheckBox) rootView.findViewById(R.id.chkSaveToGallery);
		chkSaveToGallery.setChecked(G.saveToGallery);
		chkSaveToGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Unlike the other checkboxes, this one also updates G.saveToGallery and applies
				// the new value to the .nomedia files at once.
				Utills.recursiveAddNomedia(arg1);
				G.saveToGallery = arg1;
				SharedPreferences.Editor preferencesEditor = G.preferences.edit();
				preferencesEditor.putBoolean("saveToGallery", arg1);
				preferencesEditor.apply();
			}
		});

		chkVibrateTouch = (AppCompatCheckBox) rootView.findViewById(R.id.chkVibrateTouch);
		chkVibrateTouch.setChecked(G.vibrateTouch);
		chkVibrateTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor preferencesEditor = G.preferences.edit();
				preferencesEditor.putBoolean("VibrateTouch", arg1);
				preferencesEditor.apply();
			}

		});


		spinOrientationTypes = (AppCompatSpinner) rootView.findViewById(R.id.spinOrientationTypes);
		final String[] OrientationTypesT = getResources().getStringArray(R.array.OrientationTypesTitles);
		// setting spinner adapter
		final ArrayAdapter<String> adapterOrientationTypes = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, OrientationTypesT) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		spinOrientationTypes.setAdapter(adapterOrientationTypes);
		// If selecting the stored orientation ID throws, the spinner falls back to position 0.
		try {
			spinOrientationTypes.setSelection(G.OrientationTypesID);
		} catch (Exception e) {
			spinOrientationTypes.setSelection(0);
		}
		spinOrientationTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int selectedItemPosition, long arg3) {
				// the first call comes from the initial selection and is not saved
				if (spinOrientationTypesCount > 0) {
					// Example: the first callback, from setting the adapter and selection, sees a
					// count of 0 and saves nothing; a later user pick sees 1 or more and stores
					// the position under "OrientationTypesID".
					G.OrientationTypesID = spinOrientationTypes.getSelectedItemPosition();
					SharedPreferences.Editor preferencesEditor = G.preferences.edit();
					preferencesEditor.putInt("OrientationTypesID", G.OrientationTypesID);
					preferencesEditor.apply();
				}
				spinOrientationTypesCount++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		imgDownloadAll = (Button) rootView.findViewById(R.id.imgDownloadAll);
		imgDownloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!G.mIsPremium) {
					Utills.ShowDialog(getActivity(), getString(R.string.محدودیت_دانلود));
					return;
				}

				// Missing files are found by reading the SmartMafatih folder on each listed card
				// and passing those names to Doa.getNotExistFileList.
				dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartMafatih/");
				needDownload = Doa.getNotExistFileList(dirList, -1, -1);

				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage(getString(R.string.درحال_دانلود));
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgress(0);
				pDialog.setCancelable(false);
				pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag ends the chain and the file in progress stops at once, so a new
						// run started right after does not share downloadIndex with this one.
						downloadCanceled = true;
						dow.cancel();
						pDialog.setProgress(0);
						dialog.dismiss();
					}
				});
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(false);
				pDialog.show();
				// The index and total are reset after the dialog is shown and before resDownload,
				// which compares needDownload.size() with downloadIndex.
				downloadIndex = 0;
				downloadTotal = needDownload.size();
				resDownload(getActivity(), pDialog, G.DownloadPath, needDownload);
			}
		});

		return rootView;
	}

	private void forceResetApp() {

		// A cancelable dialog with no title and a transparent background. Pressing back closes it
		// without a restart, and the preference stays saved.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);

		TextView txtDetailText = (TextView) dialog.findViewById(R.id.txtDetailText);
		txtDetailText.setText(getString(R.string.پیام_تغییر_زبان_برنامه));

		LinearLayout custom_dialog_layout = (LinearLayout) dialog.findViewById(R.id.custom_dialog_layout);

		// if button is clicked, close the custom dialog and restart the app

		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// After G.closeApp(), the package's launch intent is started with
				// FLAG_ACTIVITY_CLEAR_TOP so the app opens again from its entry activity.
				G.closeApp();
				Intent mStartActivity = G.context.getPackageManager().getLaunchIntentForPackage(G.context.getPackageName());
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mStartActivity);
			}
		});
		dialog.show();

	}

	/**
	 * Free space is available blocks times block size, and total space is block size times block
	 * count. Both are converted to gigabytes and passed to the format string with two decimals.
	 * For example, 2,621,440 blocks of 4096 bytes is 10,737,418,240 bytes, shown as 10.00.
	 */
	private String getAvailableDisk() {
		StatFs stat = new StatFs(G.DEFAULT_PATH);
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		// One binary gigabyte equals 1,073,741,824 bytes.
		double FreeSize = sdAvailSize / 1073741824;
		double TotalSize = (double) stat.getBlockSize() * (double) stat.getBlockCount();
		double TotalSize2 = TotalSize / 1073741824;
		return getString(R.string.فضای_خالی_کارت_حافظه, String.format("%.2f", FreeSize), String.format("%.2f", TotalSize2));
	}

}
