/*
 * Shows one page of a prayer text as tappable words, with a resizable translation panel below, and
 * plays the chosen reciter's audio in step with the text. onCreate reads the target doa, page and
 * row from the intent or from the shared G fields, wires every control, and ends in loadPage or
 * gotoPage. loadPage calls populateLinks, which lays words out right to left and tags each view
 * with its Matn; findandcolortextView then finds the highlighted row through those tags.
 * downloadAndPlay fetches or locates the reciter's mp3 and hands it to play. The UpdateSongTime
 * runnable, re-posted each second, maps the playback position to a row and turns the page when
 * that row leaves the current one. Position, bookmark and layout choices are written to
 * G.preferences as they change.
 */
package ir.drararia.SmartMafatih;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.libs.DatabaseHelper;
import ir.drararia.SmartMafatih.libs.SplitView;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.Doa;
import ir.drararia.SmartMafatih.model.FileDownloader;
import ir.drararia.SmartMafatih.model.Madah;
import ir.drararia.SmartMafatih.model.Matn;
import ir.drararia.SmartMafatih.model.Utilities;
import ir.drararia.SmartMafatih.search.SearchActivity;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Much of the state lives in static G fields (CurrentDoa, CurrentPage, CurrentRow, TarjomePos),
 * which this activity reads and writes directly and persists to preferences.
 */
public class PageActivity extends Activity{
	LinearLayout panQuranText, pLeft, pRight, pUp;
	LinearLayout panSelectMadah, pFooterSearch;
	LinearLayout panMain,pBottom,pHelp;
	RelativeLayout  panMainLayout;
	Button btnTL,btnBR,btnBL;

	ScrollView FootBar;
	ImageView imgBookmark, imgMadah;
	int colerAndSelect = 0;
	LinearLayout pPlayerLayout;
	ImageView btnPlay;
	/**
	 * Parallel arrays indexed by reciter slot, from 0 to G.MAX_MADAH_COUNT - 1; the slot index is
	 * also stored as each view's tag, and the click handler reads it back.
	 */
	private ImageView[] imgMadahs = new ImageView[G.MAX_MADAH_COUNT];
	private TextView[] txtMadahs = new TextView[G.MAX_MADAH_COUNT];
	private TableRow[] tblRows = new TableRow[G.MAX_MADAH_COUNT];
	private ProgressDialog pDialog;
	public Doa doa;
	public FileDownloader dow;
	/**
	 * True while the stop icon and player bar are showing; showPlayButton and play set it, and the
	 * ticker is posted only when it is false.
	 */
	private boolean isPlay;
	TextView txtDoaFasl, txtDoaName, txtCurrentTime, txtTotalTime, txtSpaceUp, txtNextPage, txtPrevPage, txtDetail, txtSearch;

	MediaPlayer mp;
	private long currentTime = 0;
	private long totalTime = 0;
	private SeekBar seekbar;
	private Handler myHandler = new Handler();
	ImageView handle;
	SplitView split_view;
	/**
	 * Matn rows of the page now shown, rebuilt by loadPage; share actions and page-turn checks
	 * index into it.
	 */
	ArrayList<Matn> matnDoa;
	private Dialog premiumDialog;
	/**
	 * Kept as a static so play can pass an Activity to Crouton; onCreate sets it to the newest
	 * instance.
	 */
	static Activity currentActivity;

	/**
	 * Opens the system chooser with a plain-text ACTION_SEND intent.
	 */
	public static void shareText(Activity act, String Text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Text);
		sendIntent.setType("text/plain");
		act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.اشتراک_گذاری_از_طریق)));
	}

	/**
	 * Shares the local mp3 named FileName.mp3 as an audio stream, or shows a not-found dialog if
	 * no local copy exists.
	 */
	public static void shareSound(Activity act, String FileName) {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("audio/*");
		File Sound;
		// Utills.fileExist searches each storage root in G.loaclSDCards for the /SmartMafatih/
		// folder and returns null when the file is in none of them.
		Sound = Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/", FileName + ".mp3");
		if (Sound != null) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Sound));
			act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.اشتراک_گذاری_از_طریق)));
		} else {
			Utills.ShowDialog(act, act.getString(R.string.فایل_یافت_نشد), false);
		}
	}

	protected void onStart() {
		super.onStart();
		// Set here and cleared again in onDestroy, unless a newer page has replaced it.
		G.activityPage = this;

	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * Android calls this only for the changes the activity declares it handles, so the views are
	 * not recreated; the panel backgrounds and handle image are cleared and set again so they are
	 * loaded for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		pRight.setBackgroundResource(0);
		pLeft.setBackgroundResource(0);
		pUp.setBackgroundResource(0);
		pUp.setBackgroundResource(R.drawable.bg2);
		pBottom.setBackgroundResource(0);
		pBottom.setBackgroundResource(R.drawable.bg8_1);
		handle.setImageBitmap(null);
		handle.setImageResource(R.drawable.line);
		// loadPage runs after super so the words are laid out again for the new screen width; it
		// also resets the left and right panels that were cleared above.
		super.onConfigurationChanged(newConfig);
		loadPage();
		// Checks orientation
		setTextViewsWeight(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		G.WindowHeight = metrics.heightPixels;
		G.WindowWidth = metrics.widthPixels;

		// The stored orientation differs from the current one only on a real rotation; the split
		// position is then rescaled so it keeps the same share of the height. For example, 1248 px
		// of a 1920 px portrait height becomes 1080 * (1248 / 1920) = 702 px in a 1920 x 1080
		// landscape window.
		if (G.preferences.getInt("Orientation", Utills.getScreenOrientation(this)) != Utills
				.getScreenOrientation(this)) {
			G.TarjomePos = (int) (G.WindowHeight * ((float) G.TarjomePos / G.WindowWidth));
			SharedPreferences.Editor editore = G.preferences.edit();
			editore.putFloat("TarjomePos", G.TarjomePos);
			editore.putInt("Orientation", Utills.getScreenOrientation(this));
			editore.apply();
		}
		// Rebuilding the page drops the highlight, so the current row is coloured again.
		findandcolortextView(G.CurrentRow);

		// Each help image is resized with its drawable's height-to-width ratio, so it keeps its
		// shape at the new width.
		float HelpScale_top = (float) getResources().getDrawable(R.drawable.help_top).getIntrinsicHeight()
				/ getResources().getDrawable(R.drawable.help_top).getIntrinsicWidth();
		Utills.resizeImage(this, R.id.imgHelp_Page_top, HelpScale_top);
		float HelpScale_bottom = (float) getResources().getDrawable(R.drawable.help_bottom).getIntrinsicHeight()
				/ getResources().getDrawable(R.drawable.help_bottom).getIntrinsicWidth();
		Utills.resizeImage(this, R.id.imgHelp_Page_bottom, HelpScale_bottom);
	}

	/**
	 * Sets the layout weight of the spacer above the text: 66 when orientation is 1
	 * (Configuration.ORIENTATION_PORTRAIT), 115 otherwise. The array holds only txtSpaceUp, so it
	 * is the only view changed.
	 */
	public void setTextViewsWeight(Configuration newConfig) {

		TextView[] tvs = { txtSpaceUp };
		if (newConfig.orientation == 1) {
			// Este es vertical
			for (TextView tv : tvs) {
				if (tv != null) {
					// A new LayoutParams built from the old one keeps its width and height, and
					// only the weight is set on it.
					LinearLayout.LayoutParams anotherParams = new LinearLayout.LayoutParams(tv.getLayoutParams());
					if (tv == txtSpaceUp)
						anotherParams.weight = 66;
					else
						anotherParams.weight = 36;
					tv.setLayoutParams(anotherParams);
				}

			}
		} else {
			// Este es horizontal
			for (TextView tv : tvs) {
				if (tv != null) {
					LinearLayout.LayoutParams anotherParams = new LinearLayout.LayoutParams(tv.getLayoutParams());
					if (tv == txtSpaceUp)
						anotherParams.weight = 115;
					else
						anotherParams.weight = 33;
					tv.setLayoutParams(anotherParams);
				}

			}
		}

	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Removes this instance from G.activityPage only if no newer page has taken its place, stops
	 * the ticker so it does not run against a released player, and frees the media player.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (G.activityPage == this)
			G.activityPage = null;
		myHandler.removeCallbacks(UpdateSongTime);
		if (mp != null)
			mp.release();
		premiumDialog.dismiss();
	}

	/**
	 * Must run before any other method here, because every view field and the doa model are
	 * assigned in it. The help overlay, premium dialog, player and reciter list are wired before
	 * the page is shown at the end.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		G.loadPrefrences(this);
		currentActivity = this;

		// Window flags are set before setContentView so they apply to the first layout.
		if (G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (G.keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// OrientationTypesID selects 0 for sensor, 1 for portrait or 2 for landscape; any other
		// value leaves the system default.
		switch (G.OrientationTypesID) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		}

		setContentView(R.layout.page_activity);

		pLeft = (LinearLayout) findViewById(R.id.panLeft);
		pRight = (LinearLayout) findViewById(R.id.panRight);
		pBottom = (LinearLayout) findViewById(R.id.panBottom);
		pUp = (LinearLayout) findViewById(R.id.panUp);
		panMain = (LinearLayout) findViewById(R.id.pan_main);
		panQuranText = (LinearLayout) findViewById(R.id.panQuranText);
		handle = (ImageView) findViewById(R.id.handle);
		txtSpaceUp = (TextView) findViewById(R.id.txtSpaceUp);
		panMainLayout = (RelativeLayout) findViewById(R.id.MainLayout);

		seekbar = (SeekBar) findViewById(R.id.barDownloader);

		// onProgressChanged also fires when the ticker calls setProgress, so the time label
		// updates every second as well as on drags.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtCurrentTime.setText(Utilities.milliSecondsToTimer(currentTime) + "/"
						+ Utilities.milliSecondsToTimer(totalTime));
				if (fromUser) {
					// In edit mode a drag seeks to the exact millisecond. Otherwise it snaps to
					// the start of the row holding that second: a drag to 75,300 ms gives second
					// 75, the row timed to contain it, and that row's start second times 1000.
					if (G.isEditMode)
						mp.seekTo(progress);
					else
						mp.seekTo(Matn.getSecondByRow(Matn.getRowBySecond(progress / 1000, doa.selectedMadah, doa.id),
								doa.selectedMadah, doa.id) * 1000);
				}

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// G.WindowHeight is read by the long-press handler below to size the split panel.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		G.WindowHeight = metrics.heightPixels;
		Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);
		((SplitView) findViewById(R.id.split_view)).maximizePrimaryContent();
		float HelpScale_top = (float) getResources().getDrawable(R.drawable.help_top).getIntrinsicHeight()
				/ getResources().getDrawable(R.drawable.help_top).getIntrinsicWidth();
		Utills.resizeImage(this, R.id.imgHelp_Page_top, HelpScale_top);
		float HelpScale_bottom = (float) getResources().getDrawable(R.drawable.help_bottom).getIntrinsicHeight()
				/ getResources().getDrawable(R.drawable.help_bottom).getIntrinsicWidth();
		Utills.resizeImage(this, R.id.imgHelp_Page_bottom, HelpScale_bottom);

		pHelp = (LinearLayout) findViewById(R.id.pHelp);
		Utills.overrideFonts(this, findViewById(R.id.pHelp), G.fontMatn);
		// The stored counter is raised on every creation, so the help overlay shows only when it
		// already holds 1, which is the second time this screen opens.
		int HELP_ActivityInt = G.preferences.getInt("HELP_PageInt", 0);
		if (HELP_ActivityInt == 1) {
			// show
			pHelp.setVisibility(View.VISIBLE);
			panMainLayout.setClickable(false);
			pHelp.setClickable(true);

		} else {
			// hide
			pHelp.setVisibility(View.GONE);
		}
		HELP_ActivityInt++;
		SharedPreferences.Editor editor = G.preferences.edit();
		editor.putInt("HELP_PageInt", HELP_ActivityInt);
		editor.commit();

		// A long press on the bottom bar resets the split to 65% of the window height (1920 * 65 /
		// 100 = 1248 px) and stores it with the current orientation, so a later rotation rescales
		// from the right base.
		pBottom.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				G.TarjomePos = (G.WindowHeight * 65 / 100);
				split_view.setPrimaryContentSize(G.TarjomePos);
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putFloat("TarjomePos", G.TarjomePos);
				editor.putInt("Orientation", Utills.getScreenOrientation(PageActivity.this));
				editor.apply();
				return true;
			}
		});

		// Assigned here, after the long-press listener above, which reads split_view only when it
		// fires.
		split_view = (SplitView) findViewById(R.id.split_view);
		split_view.maximizePrimaryContent();
		FootBar = (ScrollView) findViewById(R.id.content_translate);
		FootBar.setVisibility(View.GONE);
		pPlayerLayout = (LinearLayout) findViewById(R.id.pPlayerLayout);
		pPlayerLayout.setVisibility(View.GONE);
		pFooterSearch = (LinearLayout) findViewById(R.id.pFooterSearch);
		pFooterSearch.setVisibility(View.VISIBLE);

		// The premium dialog is built once and shown by downloadAndPlay when the current doa can't
		// be played.
		premiumDialog = new Dialog(this);
		premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		premiumDialog.setContentView(R.layout.premium_dialog);
		LinearLayout mainView = (LinearLayout) premiumDialog.findViewById(R.id.premium_dialog_layout);
		Utills.overrideFonts(G.context, mainView, G.fontDefault);
		final Button btnDisableSmartAction = (Button) premiumDialog.findViewById(R.id.btnDisableSmartAction);

		// The smart-action note and its disable button appear only while a smart action is set
		// (SmartActionID not 0).
		premiumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				if (G.SmartActionID == 0) {
					premiumDialog.findViewById(R.id.txtDetail2).setVisibility(View.GONE);
					btnDisableSmartAction.setVisibility(View.GONE);
				} else {
					premiumDialog.findViewById(R.id.txtDetail2).setVisibility(View.VISIBLE);
					btnDisableSmartAction.setVisibility(View.VISIBLE);
				}
			}
		});

		// Clears the smart action and stores it under the "SmartShortActionID" key.
		btnDisableSmartAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				G.SmartActionID = 0;
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putInt("SmartShortActionID", G.SmartActionID);
				editor.apply();
				premiumDialog.dismiss();
				Utills.ShowDialog(PageActivity.this, getString(R.string.غیرفعال_شدن_قلم_هوشمند));
			}
		});

		final Button btnGoPurchace = (Button) premiumDialog.findViewById(R.id.btnGoPurchace);
		btnGoPurchace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				premiumDialog.dismiss();
				Intent intent1 = new Intent(PageActivity.this, MahsulatActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

			}
		});

		// Closes this page and opens a new PageActivity on fixed extras (doa 132, page 1, row 1).
		final Button btnDemo = (Button) premiumDialog.findViewById(R.id.btnDemo);
		btnDemo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				premiumDialog.dismiss();
				Intent intent1 = new Intent(PageActivity.this, PageActivity.class);
				intent1.putExtra("Row", 1);
				intent1.putExtra("Page", 1);
				intent1.putExtra("Doa", 132);
				intent1.putExtra("PlayLoad", false);
				intent1.putExtra("Select", 0);
				finish();
				startActivity(intent1);
				overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

			}
		});

		final Button btnClose = (Button) premiumDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				premiumDialog.dismiss();
			}
		});

		ImageView btnHelp = (ImageView) findViewById(R.id.ImgVuHelp);
		btnTL = (Button) findViewById(R.id.btnTL);
		// Shows the help overlay; the main layout stops taking clicks while the overlay is
		// clickable, until back hides it again.
		btnTL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pHelp.setVisibility(View.VISIBLE);
				panMainLayout.setClickable(false);
				pHelp.setClickable(true);

			}
		});

		// Settings open with request code 1; onActivityResult reloads preferences and redraws the
		// page on return.
		btnBR = (Button) findViewById(R.id.btnBR);
		btnBR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), SettingActivity.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

			}
		});

		btnPlay = (ImageView) findViewById(R.id.btnPlay);

		// Toggles playback: a stop when playing, otherwise a fetch of the audio from the current
		// row.
		btnBL = (Button) findViewById(R.id.btnBL);
		btnBL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlay)
					stopAllPlayers();
				else {
					downloadAndPlay(G.CurrentRow);
				}

			}
		});
		txtDetail = (TextView) findViewById(R.id.txtDetail);
		txtDetail.setTypeface(G.fontMatn);
		txtDetail.setTextSize(G.fontSizeTarjome + G.FontOffsetTarjome);
		// A long press on the translation opens a sheet to share the current row, share the whole
		// page, or search translations.
		txtDetail.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				BottomSheet.Builder builder = new BottomSheet.Builder(PageActivity.this).sheet(R.menu.tarjome_menu)
						.listener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent;
								String Text = "";
								switch (which) {
								case R.id.itemShareTarjomeFaraz:
									// The page list starts at the page's first row, so the list
									// index is the row minus that first row; with a page starting
									// at row 10 and current row 12, the index is 2.
									shareText(PageActivity.this, matnDoa.get(G.CurrentRow
											- Matn.getFirstRowByPage(G.CurrentPage, G.CurrentDoa)).text
											+ "\n"
											+ matnDoa.get(G.CurrentRow
													- Matn.getFirstRowByPage(G.CurrentPage, G.CurrentDoa)).translate);
									break;

								case R.id.itemShareTarjomePage:
									Text = "";
									for (int i = 0; i < matnDoa.size(); i++) {
										Text += matnDoa.get(i).text + "\n" + matnDoa.get(i).translate + "\n\n";
									}
									shareText(PageActivity.this, Text);
									break;

								// Tab 0 opens search on translations and tab 1 (the search field
								// below) on the text; both return through request code 550 with a
								// row number.
								case R.id.itemSearchTarjome:
									intent = new Intent(getApplicationContext(), SearchActivity.class);
									intent.putExtra("ACTIVE_TAB", 0);
									intent.putExtra("DOA_ID", matnDoa.get(0).doaId);
									startActivityForResult(intent, 550);
									break;

								}
							}

						});
				builder.title(matnDoa.get(0).doaName);
				builder.show();

				return true;
			}
		});

		txtSearch = (TextView) findViewById(R.id.txtSearch);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SearchActivity.class);
				i.putExtra("ACTIVE_TAB", 1);
				i.putExtra("DOA_ID", matnDoa.get(0).doaId);
				startActivityForResult(i, 550);
			}
		});

		panQuranText = (LinearLayout) findViewById(R.id.panQuranText);
		imgBookmark = (ImageView) findViewById(R.id.imgBookmark);
		// One bookmark is kept: tapping on the bookmarked page clears it to zeros, and tapping
		// elsewhere moves it here. The three values are written to preferences each time.
		imgBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (G.CurrentPage == G.BookmarkPage && G.CurrentDoa == G.BookmarkDoa) {
					imgBookmark.setImageResource(R.drawable.bookmarked_handset);
					G.BookmarkPage = 0;
					G.BookmarkDoa = 0;
					G.BookmarkRow = 0;
				} else {
					imgBookmark.setImageResource(R.drawable.bookmark_bookmarked);
					G.BookmarkRow = G.CurrentRow;
					G.BookmarkPage = G.CurrentPage;
					G.BookmarkDoa = G.CurrentDoa;
				}
				SharedPreferences.Editor editor = G.preferences.edit();

				editor.putInt("BookMarkDoa", G.BookmarkDoa);
				editor.putInt("BookMarkPage", G.BookmarkPage);
				editor.putInt("BookMarkRow", G.BookmarkRow);
				editor.apply();
			}
		});

		// The header titles use the menu font chosen by FontMenuID, which is separate from the
		// text font chosen in populateLinks.
		Typeface typeFont = Typeface.createFromAsset(G.context.getAssets(), "fonts/"
				+ G.context.getResources().getStringArray(R.array.FontMenuNames)[G.FontMenuID]);
		txtDoaFasl = (TextView) findViewById(R.id.txtDoaFasl);
		txtDoaFasl.setTypeface(typeFont);
		txtDoaName = (TextView) findViewById(R.id.txtDoaName);
		txtDoaName.setTypeface(typeFont);
		txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
		txtCurrentTime.setText("");
		txtCurrentTime.setTypeface(G.fontDefault);
		txtTotalTime = (TextView) findViewById(R.id.txtTotalTime);
		txtTotalTime.setText("");
		txtTotalTime.setTypeface(G.fontDefault);
		txtNextPage = (TextView) findViewById(R.id.textViewNextPage);
		txtNextPage.setTypeface(G.fontDefault);
		// Next and previous go to the first row of the next or previous page; loadPage hides each
		// link at the matching end of the doa, so page numbers stay in range.
		txtNextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPage(G.CurrentPage + 1, true, G.CurrentDoa,
						Matn.getFirstRowByPage(G.CurrentPage + 1, G.CurrentDoa));
			}
		});

		txtPrevPage = (TextView) findViewById(R.id.textViewPrePage);
		txtPrevPage.setTypeface(G.fontDefault);
		txtPrevPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPage(G.CurrentPage - 1, true, G.CurrentDoa,
						Matn.getFirstRowByPage(G.CurrentPage - 1, G.CurrentDoa));
			}
		});
		panSelectMadah = (LinearLayout) findViewById(R.id.panSelectMadah);
		panSelectMadah.setVisibility(View.GONE);
		panMainLayout.setClickable(true);
		imgMadah = (ImageView) findViewById(R.id.imgMadah);
		imgMadahs[0] = (ImageView) findViewById(R.id.imgMadah1);
		imgMadahs[1] = (ImageView) findViewById(R.id.imgMadah2);
		imgMadahs[2] = (ImageView) findViewById(R.id.imgMadah3);
		imgMadahs[3] = (ImageView) findViewById(R.id.imgMadah4);
		imgMadahs[4] = (ImageView) findViewById(R.id.imgMadah5);
		imgMadahs[5] = (ImageView) findViewById(R.id.imgMadah6);
		imgMadahs[6] = (ImageView) findViewById(R.id.imgMadah7);
		imgMadahs[7] = (ImageView) findViewById(R.id.imgMadah8);
		imgMadahs[8] = (ImageView) findViewById(R.id.imgMadah9);
		imgMadahs[9] = (ImageView) findViewById(R.id.imgMadah10);
		imgMadahs[10] = (ImageView) findViewById(R.id.imgMadah11);
		imgMadahs[11] = (ImageView) findViewById(R.id.imgMadah12);
		imgMadahs[12] = (ImageView) findViewById(R.id.imgMadah13);
		imgMadahs[13] = (ImageView) findViewById(R.id.imgMadah14);
		imgMadahs[14] = (ImageView) findViewById(R.id.imgMadah15);

		txtMadahs[0] = (TextView) findViewById(R.id.txtMadah1);
		txtMadahs[1] = (TextView) findViewById(R.id.txtMadah2);
		txtMadahs[2] = (TextView) findViewById(R.id.txtMadah3);
		txtMadahs[3] = (TextView) findViewById(R.id.txtMadah4);
		txtMadahs[4] = (TextView) findViewById(R.id.txtMadah5);
		txtMadahs[5] = (TextView) findViewById(R.id.txtMadah6);
		txtMadahs[6] = (TextView) findViewById(R.id.txtMadah7);
		txtMadahs[7] = (TextView) findViewById(R.id.txtMadah8);
		txtMadahs[8] = (TextView) findViewById(R.id.txtMadah9);
		txtMadahs[9] = (TextView) findViewById(R.id.txtMadah10);
		txtMadahs[10] = (TextView) findViewById(R.id.txtMadah11);
		txtMadahs[11] = (TextView) findViewById(R.id.txtMadah12);
		txtMadahs[12] = (TextView) findViewById(R.id.txtMadah13);
		txtMadahs[13] = (TextView) findViewById(R.id.txtMadah14);
		txtMadahs[14] = (TextView) findViewById(R.id.txtMadah15);

		tblRows[0] = (TableRow) findViewById(R.id.tblRow1);
		tblRows[1] = (TableRow) findViewById(R.id.tblRow2);
		tblRows[2] = (TableRow) findViewById(R.id.tblRow3);
		tblRows[3] = (TableRow) findViewById(R.id.tblRow4);
		tblRows[4] = (TableRow) findViewById(R.id.tblRow5);
		tblRows[5] = (TableRow) findViewById(R.id.tblRow6);
		tblRows[6] = (TableRow) findViewById(R.id.tblRow7);
		tblRows[7] = (TableRow) findViewById(R.id.tblRow8);
		tblRows[8] = (TableRow) findViewById(R.id.tblRow9);
		tblRows[9] = (TableRow) findViewById(R.id.tblRow10);
		tblRows[10] = (TableRow) findViewById(R.id.tblRow11);
		tblRows[11] = (TableRow) findViewById(R.id.tblRow12);
		tblRows[12] = (TableRow) findViewById(R.id.tblRow13);
		tblRows[13] = (TableRow) findViewById(R.id.tblRow14);
		tblRows[14] = (TableRow) findViewById(R.id.tblRow15);

		// Missing extras read as 0 from getInt; with no extras at all, the position already held
		// in G is kept.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			G.CurrentPage = extras.getInt("Page");
			G.CurrentDoa = extras.getInt("Doa");
			G.CurrentRow = extras.getInt("Row");
			colerAndSelect = extras.getInt("Select");
		}

		// The opened position is saved at once, so it is restored even if the user leaves before
		// tapping anything.
		SharedPreferences.Editor editor2 = G.preferences.edit();
		editor2.putInt("CurrentPage", G.CurrentPage);
		editor2.putInt("CurrentDoa", G.CurrentDoa);
		editor2.putInt("CurrentRow", G.CurrentRow);
		editor2.apply();
		doa = Doa.Load(G.CurrentDoa);
		txtDoaFasl.setText(doa.faslTitle);
		txtDoaName.setText(doa.shortTitle);

		LinearLayout panTiming = (LinearLayout) findViewById(R.id.panTiming);
		// Edit mode shows the timing tools, which write row start times for the selected reciter
		// into the database.
		if (G.isEditMode) {
			panTiming.setVisibility(LinearLayout.VISIBLE);

			Button btnCut = (Button) findViewById(R.id.btnCut);

			// Records the current playback second, rounded, as the start of the next row. At 12.4
			// s on row 3, the row becomes 4 and is highlighted, and row 4 gets 12 in the t_time
			// column for this doa's selection.
			btnCut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mp != null) {
						int CurrentTimeSeconds = (int) Math.round(mp.getCurrentPosition() / (double) 1000);
						Toast.makeText(
								G.context,
								"برای فراز " + G.CurrentRow + " زمان  " + CurrentTimeSeconds + " ثانیه ثبت شد",
								Toast.LENGTH_SHORT).show();
						G.CurrentRow++;
						findandcolortextView(G.CurrentRow);
						// The column is t_time followed by the stored "R<doa>_Sel" selection plus
						// one, so selection 0 writes t_time1.
						DatabaseHelper.myDataBase.execSQL("update text set t_time"
								+ (G.preferences.getInt("R" + G.CurrentDoa + "_Sel", 0) + 1) + "=" + CurrentTimeSeconds
								+ "  where d_id=" + G.CurrentDoa + " and t_row=" + G.CurrentRow);
					}

				}
			});

			Button btnSkip = (Button) findViewById(R.id.btnSkip);

			// Moves to the next row and clears its time in the active column without recording a
			// second; the highlight stays where it was.
			btnSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mp != null) {
						G.CurrentRow++;
						DatabaseHelper.myDataBase.execSQL("update text set t_time"
								+ (G.preferences.getInt("R" + G.CurrentDoa + "_Sel", 0) + 1) + "=null  where d_id="
								+ G.CurrentDoa + " and t_row=" + G.CurrentRow);
					}

				}
			});

			Button btnClearAll = (Button) findViewById(R.id.btnClearAll);

			// Clears every row time of this doa in the active column, then sets row 1 back to 0 so
			// playback still has a start point.
			btnClearAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					findandcolortextView(G.CurrentRow);
					DatabaseHelper.myDataBase.execSQL("update text set t_time"
							+ (G.preferences.getInt("R" + G.CurrentDoa + "_Sel", 0) + 1) + "=null  where d_id="
							+ G.CurrentDoa);
					DatabaseHelper.myDataBase.execSQL("update text set t_time"
							+ (G.preferences.getInt("R" + G.CurrentDoa + "_Sel", 0) + 1) + "=0  where d_id="
							+ G.CurrentDoa + "  and t_row=1");

				}
			});
		} else {
			panTiming.setVisibility(LinearLayout.GONE);
		}
		// The header image shows the selected reciter, loaded from reciter/a<id>.png.
		imgMadah.setImageBitmap(Madah.GetMadahBitmap("reciter/a" + doa.madahId[doa.selectedMadah] + ".png"));
		// Opening the reciter picker checks again which mp3 files exist locally, so icons show a
		// download made since the screen opened.
		imgMadah.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < G.MAX_MADAH_COUNT; i++) {

					File fileSelected = Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/",
							doa.fileNames[i] + ".mp3");
					if (fileSelected != null) {
						imgMadahs[i].setImageBitmap(Madah.GetMadahBitmap("reciter/a" + doa.madahId[i] + ".png"));
					} else {
						imgMadahs[i].setImageBitmap(Madah.GetMadahBitmap("reciter_dis/a" + doa.madahId[i] + ".png"));
					}

				}
				panSelectMadah.setVisibility(View.VISIBLE);
				panMainLayout.setClickable(false);
				panSelectMadah.setClickable(true);
			}
		});

		for (int i = 0; i < G.MAX_MADAH_COUNT; i++) {
			imgMadahs[i].setTag(i);
			txtMadahs[i].setTag(i);
			tblRows[i].setTag(i);
			tblRows[i].setPadding(30, 10, 30, 10);
			// A madahId of 0 marks an empty slot, and its row and icon are hidden.
			if (doa.madahId[i] != 0) {
				tblRows[i].setVisibility(View.VISIBLE);
				imgMadahs[i].setVisibility(View.VISIBLE);
				txtMadahs[i].setVisibility(View.VISIBLE);
				// The length is shown in whole minutes through integer division: 725 seconds shows
				// as 12. Reciter numbers passed to getSoundLength are 1-based.
				txtMadahs[i].setText(doa.madahNames[i] + " (" + Doa.getSoundLength(doa.id, i + 1) / 60 + " دقیقه)");

				txtMadahs[i].setTextSize(16);

				// Reciters whose mp3 is stored locally get the full icon and dark text, the others
				// the reciter_dis icon and grey text.
				File fileSelected = Utills.fileExist(G.loaclSDCards.getList(), "/SmartMafatih/", doa.fileNames[i]
						+ ".mp3");
				if (fileSelected != null) {
					imgMadahs[i].setImageBitmap(Madah.GetMadahBitmap("reciter/a" + doa.madahId[i] + ".png"));
					txtMadahs[i].setTextColor(Color.parseColor("#111111"));
				} else {
					imgMadahs[i].setImageBitmap(Madah.GetMadahBitmap("reciter_dis/a" + doa.madahId[i] + ".png"));
					txtMadahs[i].setTextColor(Color.parseColor("#999999"));
				}
				if (i == doa.selectedMadah) {
					tblRows[i].setBackgroundColor(Color.LTGRAY);
				} else
					tblRows[i].setBackgroundColor(Color.WHITE);

				// Picking a reciter stops playback, makes it active and starts playing from the
				// current row. Picking the active one again starts playback only if nothing is
				// playing. Both only happen for premium users or doa ids in G.openDoaIds, compared
				// as strings.
				tblRows[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Row 0 or less is raised to 1 so playback starts at a real row.
						if (G.CurrentRow < 1)
							G.CurrentRow = 1;
						if (doa.selectedMadah != (Integer) v.getTag()) {
							doa.ChangeActiveMadah((Integer) v.getTag());
							for (int i = 0; i < G.MAX_MADAH_COUNT; i++) {
								if (i == doa.selectedMadah) {
									tblRows[i].setBackgroundColor(Color.LTGRAY);
								} else
									tblRows[i].setBackgroundColor(Color.WHITE);
							}

							stopAllPlayers();
							if (G.mIsPremium || Arrays.asList(G.openDoaIds).contains(String.valueOf(G.CurrentDoa)))
								downloadAndPlay(G.CurrentRow);
						} else {
							if (isPlay == false
									&& (G.mIsPremium || Arrays.asList(G.openDoaIds).contains(String
											.valueOf(G.CurrentDoa)))) {
								downloadAndPlay(G.CurrentRow);
							}
						}
						panSelectMadah.setVisibility(View.GONE);
						panMainLayout.setClickable(true);
						imgMadah.setImageBitmap(Madah.GetMadahBitmap("reciter/a"
								+ doa.madahId[doa.selectedMadah] + ".png"));
					}
				});

			} else {
				imgMadahs[i].setVisibility(View.GONE);
				tblRows[i].setVisibility(View.GONE);
			}

		}
		// A Configuration is built by hand because none is passed to onCreate; only its
		// orientation field is read.
		Configuration newConfig = new Configuration();
		newConfig.orientation = Utills.getScreenOrientation(this);
		setTextViewsWeight(newConfig);
		// Opening on a later row goes through gotoPage, which also highlights that row and plays
		// the flip sound. Row 0 or 1 only draws the page.
		if (G.CurrentRow > 1) {
			gotoPage(G.CurrentPage, true, G.CurrentDoa, G.CurrentRow);
		} else
			loadPage();
	}

	/**
	 * Rebuilds the current page from G.CurrentDoa and G.CurrentPage: it loads the rows, shows or
	 * hides the page links, lays out the words and sets the bookmark icon. It does not highlight a
	 * row; callers that need one call findandcolortextView after it.
	 */
	public void loadPage() {

		panMain.setBackgroundColor(G.BackgroundColor);

		matnDoa = new ArrayList<Matn>();
		matnDoa = Matn.getPageText(G.CurrentDoa, G.CurrentPage);
		// The next link shows only while CurrentPage is below doa.pages, and the previous link
		// only above page 1, each with the matching panel background.
		if (G.CurrentPage < doa.pages) {
			txtNextPage.setVisibility(View.VISIBLE);
			findViewById(R.id.panLeft).setBackgroundResource(R.drawable.bg4);
		} else {
			findViewById(R.id.panLeft).setBackgroundResource(R.drawable.bg4_4);
			txtNextPage.setVisibility(View.GONE);
		}
		if (G.CurrentPage > 1) {
			findViewById(R.id.panRight).setBackgroundResource(R.drawable.bg6);
			txtPrevPage.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.panRight).setBackgroundResource(R.drawable.bg6_6);
			txtPrevPage.setVisibility(View.GONE);
		}

		populateLinks(panQuranText, matnDoa);

		if (G.CurrentPage == G.BookmarkPage && G.CurrentDoa == G.BookmarkDoa) {
			imgBookmark.setImageResource(R.drawable.bookmark_bookmarked);
		} else {
			imgBookmark.setImageResource(R.drawable.bookmarked_handset);
		}

	}

	/**
	 * Does not check the page number; callers pass only pages loadPage has offered. If audio is
	 * playing, it restarts from Rows_index so sound and text stay together.
	 */
	public void gotoPage(int Pages_index, Boolean isPlayPageChange, int Doas_index, int Rows_index)
	{

		G.CurrentPage = Pages_index;
		G.CurrentDoa = Doas_index;
		loadPage();
		findandcolortextView(Rows_index);
		// The flip sound is started through an AsyncTask so the page change doesn't wait for it.
		flipSound sound1 = new flipSound();
		sound1.execute("");
		if (isPlay) {
			stopAllPlayers();
			downloadAndPlay(Rows_index);
		}
	}

	/**
	 * Makes Row_Index the current row: it clears the old highlight, updates the translation panel,
	 * saves the position, and colours every word whose Matn tag has that row.
	 */
	@SuppressLint("NewApi")
	void findandcolortextView(int Row_Index) {

		findandresetAlltextView();
		G.CurrentRow = Row_Index;
		loadTarjome(Row_Index, G.CurrentDoa, G.CurrentPage);
		SharedPreferences.Editor mainFont = G.preferences.edit();
		mainFont.putInt("CurrentDoa", G.CurrentDoa);
		mainFont.putInt("CurrentRow", G.CurrentRow);
		mainFont.putInt("CurrentPage", G.CurrentPage);
		mainFont.apply();

		// Lines are walked from last to first, so among several lines holding the row, the topmost
		// receives requestFocus last.
		int i = panQuranText.getChildCount() - 1;
		for (; i >= 0; i--) {
			LinearLayout linearDoa = (LinearLayout) panQuranText.getChildAt(i);
			int count = linearDoa.getChildCount();
			for (int k = 0; k < count; k++) {
				View view1 = linearDoa.getChildAt(k);
				Matn o1 = (Matn) view1.getTag();
				if (o1 != null)
					if (o1.row == Row_Index) {
						TextView a = (TextView) linearDoa.getChildAt(k);
						// The word is made focusable only long enough to take focus, which can
						// lead an enclosing scroll container to bring it into view, then made
						// unfocusable again.
						a.setFocusable(true);
						a.setFocusableInTouchMode(true);
						a.requestFocus();
						a.setFocusable(false);
						a.setFocusableInTouchMode(false);

						a.setTextColor(G.HighLightTextColor);
					}
			}
		}
	}

	/**
	 * Restores the plain text colour for the words of one row only.
	 */
	@SuppressLint("NewApi")
	void findandresettextView(int Row_Index) {

		int i = 0, count = panQuranText.getChildCount();
		for (; i < count; i++) {
			LinearLayout linearDoa = (LinearLayout) panQuranText.getChildAt(i);
			int count2 = linearDoa.getChildCount();
			for (int k = 0; k < count2; k++) {
				View view1 = linearDoa.getChildAt(k);
				Matn o1 = (Matn) view1.getTag();
				if (o1 != null)
					if (o1.row == Row_Index) {
						((TextView) linearDoa.getChildAt(k)).setTextColor(G.matnColor);
					}
			}
		}
	}

	/**
	 * Only words of the main text (inMainText == 0) are reset, so header words keep their brown
	 * colour.
	 */
	@SuppressLint("NewApi")
	void findandresetAlltextView() {

		int i = 0, count = panQuranText.getChildCount();
		for (; i < count; i++) {
			LinearLayout linearDoa = (LinearLayout) panQuranText.getChildAt(i);
			int count2 = linearDoa.getChildCount();
			for (int k = 0; k < count2; k++) {
				View view1 = linearDoa.getChildAt(k);
				Matn o1 = (Matn) view1.getTag();
				if (o1 != null)
					if (o1.inMainText == 0)
						((TextView) linearDoa.getChildAt(k)).setTextColor(G.matnColor);
			}
		}
	}

	/**
	 * Plays one of the raw sounds flip1 to flip3 when the "PlayFlip" preference is on, which it is
	 * by default.
	 */
	private class flipSound extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// do nothing
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (G.preferences.getBoolean("PlayFlip", true)) {
				// nextInt(3) gives 0 to 2, so the resource name ends in 1, 2 or 3.
				int randomInt = new Random().nextInt(3) + 1;
				int resID = G.context.getResources().getIdentifier("flip" + randomInt, "raw",
						G.context.getPackageName());
				MediaPlayer mp = MediaPlayer.create(getApplicationContext(), resID);
				// Each flip creates its own player and releases it when the sound ends.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			}
			return "Executed";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// do nothing
		}

		@Override
		protected void onPostExecute(String result) {
			// do nothing
		}
	}

	/**
	 * true shows the stopped state: the play icon, the search footer and isPlay false. false shows
	 * the playing state with the player bar.
	 */
	private void showPlayButton(Boolean isShow) {
		if (isShow) {
			btnPlay.setImageResource(R.drawable.play);
			pPlayerLayout.setVisibility(View.GONE);
			pFooterSearch.setVisibility(View.VISIBLE);
			isPlay = false;

		} else {
			btnPlay.setImageResource(R.drawable.stop);
			isPlay = true;
			pPlayerLayout.setVisibility(View.VISIBLE);
			pFooterSearch.setVisibility(View.GONE);

		}

	}

	private void startTimerThread() {

	}

	/**
	 * Clears the paragraph and lays the rows' words out in lines that fit the screen width, with a
	 * doa title before row 1. Each word is a TextView tagged with its Matn, which the highlight
	 * methods and click handlers read back. An empty list leaves the paragraph empty.
	 */
	@SuppressLint("NewApi")
	private void populateLinks(LinearLayout paragraph, ArrayList<Matn> samiat) {
		paragraph.removeAllViews();
		Typeface typeFont = Typeface.createFromAsset(getAssets(),
				"fonts/" + getResources().getStringArray(R.array.FontNames)[G.FontNameID]);
		// The usable width is the display width minus the panel margin, converted from dp, on both
		// sides.
		int maxWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() - Utills.convertDpToPixel(
				getResources().getInteger(R.integer.panel_margin), this) * 2);
		if (samiat.size() > 0) {
			LinearLayout linearRow = new LinearLayout(this);
			LinearLayout.LayoutParams linearRowParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearRowParam.setMargins(0, 0, 0, 0);
			linearRowParam.gravity = Gravity.CENTER;
			linearRow.setLayoutParams(linearRowParam);
			linearRow.setGravity(Gravity.CENTER);
			linearRow.setOrientation(LinearLayout.HORIZONTAL);

			// Holds the words of the line being filled, in reading order, until the line is full
			// or a title starts.
			ArrayList<View> tempParams = new ArrayList<View>();
			int widthTemp = 0;
			for (final Matn sami : samiat) {

				// Row 1 starts a doa: the pending line is closed, the title view and an empty
				// title row are added, and the width count starts again at zero.
				if (sami.row == 1) {
					// Pending words are added in reverse, so the first word sits on the right and
					// the line reads right to left.
					int i1 = tempParams.size() - 1;

					for (; i1 > -1; i1--) {
						linearRow.addView(tempParams.get(i1));
					}
					paragraph.addView(linearRow);
					tempParams.clear();

					linearRow = new LinearLayout(this);
					LinearLayout.LayoutParams linearRowParam2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearRowParam2.gravity = Gravity.CENTER;
					linearRowParam2.setMargins(0, 1, 3, 0);
					linearRow.setLayoutParams(linearRowParam2);
					linearRow.setGravity(Gravity.CENTER);
					linearRow.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout linearTitleRow = new LinearLayout(this);
					LinearLayout.LayoutParams linearRowParam3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearRowParam3.gravity = Gravity.CENTER;
					linearRowParam3.setMargins(0, 1, 3, 0);
					linearTitleRow.setLayoutParams(linearRowParam3);
					linearTitleRow.setGravity(Gravity.CENTER);
					linearTitleRow.setOrientation(LinearLayout.HORIZONTAL);

					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.page_doa_title, null);
					TextView txtName = (TextView) layout.findViewById(R.id.textViewSuraName);
					txtName.setTypeface(typeFont);
					txtName.setText(doa.name);
					paragraph.addView(layout);
					paragraph.addView(linearTitleRow);

					widthTemp = 0;

				}

				// Words are split on single spaces; a double space gives an empty word view.
				String[] words = sami.text.split(" ");

				ArrayList<String> wordsArr = new ArrayList<String>();
				// In doa id 26, odd rows are numbered with row / 2 + 1, so row 5 gets 3. The
				// number goes in ornate brackets when FontNameID is 2 and in parentheses
				// otherwise.
				if (sami.doaId == 26 && sami.row % 2 == 1) {
					if (G.FontNameID == 2)
						wordsArr.add("﴾" + Utills.ReplaceAdad(String.valueOf(sami.row / 2 + 1)) + "﴿");
					else
						wordsArr.add("(" + Utills.ReplaceAdad(String.valueOf(sami.row / 2 + 1)) + ")");
				}
				for (String word : words) {
					wordsArr.add(word);
				}

				// A comma is added to the last word of each main-text row except the page's last
				// row.
				if (sami.inMainText == 0 && sami.row != Matn.getLastRow(samiat)) {
					wordsArr.set(wordsArr.size() - 1, wordsArr.get(wordsArr.size() - 1) + "،");
				}
				int i = 0;
				for (; i < wordsArr.size(); i++) {

					final TextView item = new TextView(this, null, android.R.attr.textColorLink);
					LinearLayout.LayoutParams linearButtonParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					linearButtonParam.gravity = Gravity.CENTER_VERTICAL;
					item.setLayoutParams(linearButtonParam);
					item.setGravity(Gravity.RIGHT);
					item.setTextSize(G.fontSize + G.FontOffset);
					// The tag holds the Matn of the row; findandcolortextView and the click
					// handlers get back to the row through it.
					item.setTag(sami);
					item.setPadding(2, 1, 1, 1);

					item.setTextColor(G.matnColor);
					// Rows with inMainText not 0 are drawn in brown with the text font and get no
					// click or long-press handlers.
					if (sami.inMainText != 0) {
						item.setGravity(Gravity.CENTER_VERTICAL);
						item.setTextColor(Color.parseColor("#7e4d01"));
						item.setText(wordsArr.get(i));
						item.setTypeface(G.fontMatn);

					} else {
						item.setText(wordsArr.get(i));
						item.setTypeface(typeFont);
						item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Matn m = (Matn) v.getTag();
								// With smart action 1, a tap plays from the tapped row. Otherwise
								// it only moves the highlight, and only while nothing is playing
								// so the highlight doesn't fight the playback ticker.
								if (G.SmartActionID == 1)
									downloadAndPlay(m.row);
								else if (isPlay == false) {
									findandcolortextView(m.row);
								}

								if (G.vibrateTouch) {
									Vibrator v1 = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
									v1.vibrate(50);
								}
							}
						});

						// A long press on a word opens a sheet to share the row's text, the
						// current reciter's sound file or the whole page's text.
						item.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								BottomSheet.Builder builder = new BottomSheet.Builder(PageActivity.this)
										.sheet(R.menu.bookmark_menu_page).listener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												String Text = "";
												Doa d;
												switch (which) {
												case R.id.itemShareTarjomeFaraz:

													shareText(PageActivity.this, sami.text);

													break;

												// The doa is loaded again by the row's doaId so the
												// shared file is that doa's current reciter file.
												case R.id.itemShareSound:
													d = Doa.Load(sami.doaId);
													shareSound(PageActivity.this, d.currentFileName);
													break;

												case R.id.itemShareTarjomePage:
													for (int i = 0; i < samiat.size(); i++) {
														Text += samiat.get(i).text + "\n";
													}
													shareText(PageActivity.this, Text);
													break;
												}
											}

										});
								builder.title(samiat.get(0).doaName);
								builder.show();

								return true;
							}
						});
					}

					// measure(0, 0) passes UNSPECIFIED for both sides, so the word reports its
					// natural width.
					item.measure(0, 0);
					widthTemp += item.getMeasuredWidth();

					// start a new line when the word does not fit in the current one
					if (widthTemp >= maxWidth) {
						// The pending words fill the current line in reverse; the word that
						// overflowed then starts the next line, and its width starts the new
						// count.
						int i2 = tempParams.size() - 1;
						for (; i2 > -1; i2--) {
							linearRow.addView(tempParams.get(i2));

						}
						paragraph.addView(linearRow);
						tempParams.clear();
						linearRow = new LinearLayout(this);
						LinearLayout.LayoutParams linearRowParam1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						linearRowParam1.gravity = Gravity.CENTER;
						linearRowParam1.setMargins(0, 0, 0, 0);
						linearRow.setLayoutParams(linearRowParam1);
						linearRow.setGravity(Gravity.CENTER);
						linearRow.setOrientation(LinearLayout.HORIZONTAL);
						tempParams.add(item);
						widthTemp = item.getMeasuredWidth();
					} else
						tempParams.add(item);
				}

			}

			// The last, partly filled line is added after the loop.
			int i = tempParams.size() - 1;
			for (; i > -1; i--) {
				linearRow.addView((tempParams.get(i)));
			}
			paragraph.addView(linearRow);
		}

	}

	/**
	 * Stops the ticker and shows the stopped state. The player is only paused, not released;
	 * downloadAndPlay replaces it before the next play.
	 */
	void stopAllPlayers() {

		myHandler.removeCallbacks(UpdateSongTime);
		showPlayButton(true);
		if (mp != null) {
			if (mp.isPlaying())
				mp.pause();
		}
	}

	/**
	 * Rows 0 or below leave the panel untouched. DetailNoneAyePage 0 hides the translation panel
	 * and gives the text the whole screen. 1 shows the translation of the row, and 2 shows the
	 * page's translations with that row highlighted.
	 */
	public void loadTarjome(int Row_Index, int Doa_Index, int Page_Index) {
		if (Row_Index > 0) {
			if (G.DetailNoneAyePage == 0) {
				split_view.maximizePrimaryContent();
				FootBar.setVisibility(View.GONE);
			} else {
				if (G.DetailNoneAyePage == 1)
					txtDetail.setText(Matn.Load(Row_Index, Doa_Index).translate);
				if (G.DetailNoneAyePage == 2) {
					// translation of the whole page with the current row highlighted
					SpannableStringBuilder builder = new SpannableStringBuilder();
					ArrayList<Matn> pageText = Matn.getPageText(Doa_Index, Page_Index);
					// This assumes the page's rows are consecutive from firstRow: with firstRow 10
					// and Row_Index 12, the part at i = 2 is coloured.
					int firstRow = Matn.getFirstRow(pageText);
					for (int i = 0; i < pageText.size(); i++) {
						int start = builder.length();
						String part = pageText.get(i).translate + "، ";
						builder.append(part);
						if (i + firstRow == Row_Index)
							builder.setSpan(new ForegroundColorSpan(G.HighLightTextColor), start, start + part.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					txtDetail.setText(builder);
				}
				txtDetail.setTypeface(G.fontMatn);
				txtDetail.setTextColor(G.TextColor);
				txtDetail.setTextSize(G.fontSizeTarjome + G.FontOffsetTarjome);
				// Showing the panel brings the split back to the saved TarjomePos.
				split_view.setPrimaryContentSize(G.TarjomePos);
				FootBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Plays file from second; the caller must have put a fresh player in mp. A second of -1 means
	 * the reciter has no time for that row, so a notice is shown and playback stops.
	 */
	public void play(final File file, final int second) {
		if (second == -1) {
			Crouton x = Crouton.makeText(currentActivity, R.string.توسط_مداح_قرائت_نشده, G.INFO_STYLE);
			x.show();
			stopAllPlayers();
			return;
		}
		// A file that can't be read or prepared leaves the player stopped.
		try {
			mp.setDataSource(file.toString());
			mp.prepare();

		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			stopAllPlayers();
			return;
		}
		// At the end of the file, highlights are cleared and the player returns to the stopped
		// state.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				findandresetAlltextView();
				stopAllPlayers();
			}
		});
		// The start time is stored in whole seconds, so it is multiplied by 1000 for seekTo.
		mp.seekTo(second * 1000);
		if (mp.isPlaying() == false)
			mp.start();
		// The seek bar works in milliseconds, matching getDuration and getCurrentPosition.
		totalTime = mp.getDuration();
		currentTime = mp.getCurrentPosition();
		seekbar.setMax((int) totalTime);
		txtTotalTime.setText(Utilities.milliSecondsToTimer(totalTime));
		seekbar.setProgress((int) currentTime);

		// The ticker is posted only when not already playing, so a replay while playing doesn't
		// start a second loop.
		if (isPlay == false) {
			myHandler.postDelayed(UpdateSongTime, 1000);
			isPlay = true;
		}
		showPlayButton(false);

	}

	/**
	 * Runs once a second while playing: it maps the position to a row, highlights it, and turns
	 * the page when the row is off this page. For a page holding rows 10 to 18, reaching row 19
	 * loads its page.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			int Row = 0;
			currentTime = mp.getCurrentPosition();
			// Rows are looked up by whole seconds for the selected reciter of this doa.
			Row = Matn.getRowBySecond((currentTime / 1000), doa.selectedMadah, doa.id);
			if (Row != G.CurrentRow) {
				findandcolortextView(Row);
				// loadPage rebuilds every word view, so the row is highlighted again after the
				// page changes.
				if (Row > Matn.getLastRow(matnDoa) || Row < Matn.getFirstRow(matnDoa)) {
					flipSound sound1 = new flipSound();
					sound1.execute("");
					G.CurrentPage = Matn.getPageByRow(Row, G.CurrentDoa);
					loadPage();
					findandcolortextView(Row);
				}

			}

			// Updating progress bar
			seekbar.setProgress((int) currentTime);

			// Running this thread again after one second
			myHandler.postDelayed(this, 1000);
		}

	};

	public void pause(View view) {
		mp.pause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		G.loadPrefrences(this);
		// Preferences may have changed in settings, so they are reloaded and the orientation
		// choice is applied again.
		switch (G.OrientationTypesID) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		}
		// Request code 1 returns from settings: the page is rebuilt with the new fonts and
		// colours, and the current row is highlighted again.
		if (requestCode == 1) {
			matnDoa = new ArrayList<Matn>();
			matnDoa = Matn.getPageText(G.CurrentDoa, G.CurrentPage);
			loadPage();
			findandcolortextView(G.CurrentRow);
		}
		// Request code 550 returns from search. The page is worked out from the returned row, not
		// from the "Page" extra, and a cancelled search changes nothing.
		if (requestCode == 550) {
			int selectedRow = 0;
			if (resultCode == RESULT_OK) {

				selectedRow = data.getIntExtra("Row", 0);
				int selectedPage = data.getIntExtra("Page", 1);
				G.CurrentPage = Matn.getPageByRow(selectedRow, G.CurrentDoa);
				loadPage();
				findandcolortextView(selectedRow);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the reciter picker, then the help overlay, and only then stops
			// audio and closes the page; the key is always consumed.
			if (panSelectMadah.getVisibility() == View.VISIBLE) {
				panSelectMadah.setVisibility(View.GONE);
				panMainLayout.setClickable(true);

			} else if (pHelp.getVisibility() == View.VISIBLE) {
				pHelp.setVisibility(View.GONE);
				panMainLayout.setClickable(true);
			} else {
				stopAllPlayers();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plays the current doa from the given row with the selected reciter. The row is highlighted
	 * at once, then FileDownloader fetches the mp3 or finds a local copy, and play starts on
	 * completion. Users who are not premium get the premium dialog for doa ids outside
	 * G.openDoaIds.
	 */
	public void downloadAndPlay(final int rowASyaNC) {
		if (G.mIsPremium || Arrays.asList(G.openDoaIds).contains(String.valueOf(G.CurrentDoa))) {
			pDialog = new ProgressDialog(PageActivity.this);
			pDialog.setMessage(getString(R.string.درحال_دانلود));
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setMax(100);
			pDialog.setProgress(0);
			pDialog.setCancelable(false);
			// The dialog can't be dismissed by touch, so its cancel button, which stops the
			// download, is the only way out before it finishes or fails.
			pDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.انصراف),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dow.cancel();
						}
					});
			pDialog.show();

			findandcolortextView(rowASyaNC);

			final String fileName = doa.fileNames[doa.selectedMadah] + ".mp3";

			// The file is fetched from G.DownloadPath plus the name and looked up under
			// /SmartMafatih/ on the storage roots.
			dow = new FileDownloader(this, 1, G.DownloadPath + fileName, G.loaclSDCards.getList(), "/SmartMafatih/",
					fileName);

			dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
				double totalDownloaded;
				double totalfileSize;

				@Override
				public void onDownloading(long total, long downloaded) {
					// Sizes are shown in MB with one decimal, and progress in whole percent:
					// 3,145,728 of 10,485,760 bytes shows 3.0 of 10.0 MB at 30%.
					totalDownloaded = (double) downloaded / (1024 * 1024);
					totalDownloaded = Utills.round(totalDownloaded, 1);
					totalfileSize = (double) total / (1024 * 1024);
					totalfileSize = Utills.round(totalfileSize, 1);
					int progresspercentage = (int) ((downloaded * 100) / total);
					pDialog.setProgress(progresspercentage);
					// The text of the message is changed inside runOnUiThread, which keeps view
					// updates on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pDialog.setMessage(getString(R.string.درحال_دانلود_آیه_از) + totalDownloaded + "MB "
									+ getString(R.string.از) + totalfileSize + "MB");

						}
					});

				}

				@Override
				public void onDownloadStart() {
					pDialog.show();

				}

				@Override
				public void onDownloadError(final String errMessage) {
					runOnUiThread(new Runnable() {
						public void run() {

							pDialog.dismiss();
							Utills.ShowDialog(PageActivity.this, errMessage, false);
						}

					});
				}

				// On completion the player bar is shown, the row's start second is looked up, a
				// new player replaces the old one, and play starts on the returned file.
				@Override
				public void onDownloadCompelete(int success, final File file) {

					runOnUiThread(new Runnable() {
						public void run() {
							pPlayerLayout.setVisibility(View.VISIBLE);
							pFooterSearch.setVisibility(View.GONE);
							int sec = Matn.getSecondByRow(rowASyaNC, doa.selectedMadah, doa.id);
							mp = Utills.newMediaPlayer(mp);
							pDialog.dismiss();
							play(file, sec);
						};
					});

				}
			};
			dow.start();
		} else
			premiumDialog.show();
	}

	/**
	 * Wraps the base context with ViewPumpContextWrapper so views inflated for this activity pass
	 * through ViewPump.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
}
