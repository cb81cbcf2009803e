/*
 * Runs the app's main menu. onCreate loads preferences into the shared G state, then wires eight
 * tiles that open other screens. It also builds two dialogs: a one-time font picker and an exit
 * dialog that Back opens. G.mIsPremium decides whether the purchase tile or the products tile is
 * visible, and that choice is rechecked whenever a screen started for a result returns. The
 * activity registers itself in G.activityMenu from onStart until onDestroy. On Android 11 and
 * later, startup may ask for all-files access when the app's data folder is on a shared storage
 * root.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.download.DownloadActivity;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.search.SearchActivity;
import ir.drararia.SmartMafatih.setting.SettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class MenuActivity extends Activity {

    /**
     * Side panels whose backgrounds are reapplied on configuration change; they stay null until
     * onCreate finds them.
     */
    private LinearLayout pRight = null;
    private LinearLayout pLeft = null;
    private LinearLayout pUp = null;
    private LinearLayout pBottom = null;
    ImageView imgHamrah;
    LinearLayout imgFav;
    LinearLayout imgFehrest;
    LinearLayout imgSearch;
    LinearLayout imgDoanload;
    LinearLayout imgSettings;
    LinearLayout imgSupport;
    LinearLayout imgPurchace;
    LinearLayout imgMahsulat;
    /**
     * Built once in onCreate and reused for every Back press, so onKeyDown relies on onCreate
     * having run.
     */
    private Dialog closeDialog;
    private Dialog defaultfontDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Stays set while the activity is stopped, and is cleared only in onDestroy.
        G.activityMenu = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting 0 first matters because setBackgroundResource returns early when given the id it
        // already holds; clearing it makes the drawable load again for the new configuration.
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
    protected void onDestroy() {
        super.onDestroy();
        G.activityMenu = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the fullscreen check and every G.preferences read below depend
        // on the values it loads.
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.menu_activity);
        // Not cancelable, so the user can leave it only through one of its two font buttons.
        defaultfontDialog = new Dialog(this);
        defaultfontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        defaultfontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        defaultfontDialog.setCancelable(false);
        defaultfontDialog.setContentView(R.layout.default_font_dialog);
        LinearLayout overrideLayout = defaultfontDialog.findViewById(R.id.default_font_dialog_layout);
        Utills.overrideFonts(G.context, overrideLayout, G.fontDefault);
        Button btnNirizi = defaultfontDialog.findViewById(R.id.btnNirizi);
        btnNirizi.setTypeface(G.fontNirizi);
        btnNirizi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nirizi stores fontMenuID 0 and FontNameID 0, while Yekan stores 1 and 5; apply
                // writes in the background, and this screen does not reload G afterwards.
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("fontMenuID", 0);
                editor.putInt("FontNameID", 0);
                editor.apply();
                defaultfontDialog.dismiss();
            }
        });
        Button btnYekan = defaultfontDialog.findViewById(R.id.btnYekan);
        btnYekan.setTypeface(G.fontDefault);
        btnYekan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("fontMenuID", 1);
                editor.putInt("FontNameID", 5);
                editor.apply();
                defaultfontDialog.dismiss();
            }
        });
        // One-time gate: the flag defaults to 0, and it is set to 1 with a synchronous commit as
        // soon as the dialog shows. If the activity dies before a choice is made, the dialog will
        // not come back.
        if (G.preferences.getInt("DEFAULT_FONT_SELECT", 0) == 0) {
            defaultfontDialog.show();
            SharedPreferences.Editor editor1 = G.preferences.edit();
            editor1.putInt("DEFAULT_FONT_SELECT", 1);
            editor1.commit();
        }
        imgFehrest = findViewById(R.id.m1);
        pRight = findViewById(R.id.panRight);
        pLeft = findViewById(R.id.panLeft);
        pUp = findViewById(R.id.panUp);
        pBottom = findViewById(R.id.panBottom);
        // Tiles m1 to m8 each start one screen with a fade or push transition.
        imgFehrest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, FehrestActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgFav = findViewById(R.id.m2);
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, DoaListActivity.class);
                // The list screen receives MenuID -100 from this tile.
                i.putExtra("MenuID", -100);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgSearch = findViewById(R.id.m3);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, SearchActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgDoanload = findViewById(R.id.m4);
        imgDoanload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, DownloadActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgSettings = findViewById(R.id.m5);
        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, SettingActivity.class);
                // Started for a result with request code 1, so that onActivityResult reloads
                // preferences and the premium tiles when settings closes.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        // m6 and m7 both open MahsulatActivity; only one of them is visible at a time, depending
        // on G.mIsPremium.
        imgPurchace = findViewById(R.id.m6);
        imgPurchace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, MahsulatActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgMahsulat = findViewById(R.id.m7);
        imgMahsulat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, MahsulatActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgSupport = findViewById(R.id.m8);
        imgSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, SupportActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        imgHamrah = findViewById(R.id.imgHamrah);
        // The same premium toggle as in onActivityResult.
        if (G.mIsPremium == true) {
            imgPurchace.setVisibility(View.GONE);
            imgMahsulat.setVisibility(View.VISIBLE);
        } else {
            imgPurchace.setVisibility(View.VISIBLE);
            imgMahsulat.setVisibility(View.GONE);
        }
        // Unlike the font dialog, this one keeps the default cancelable behaviour, so Back or an
        // outside tap closes it.
        closeDialog = new Dialog(this);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        closeDialog.setContentView(R.layout.close_dialog);
        LinearLayout overrideLayoutDialog = closeDialog.findViewById(R.id.close_dialog_layout);
        Utills.overrideFonts(G.context, overrideLayoutDialog, G.fontDefault);
        // Declared final so the OnShowListener below can use it.
        final Button btnPurchace = closeDialog.findViewById(R.id.btnPurchace);
        btnPurchace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                Intent i = new Intent(MenuActivity.this, MahsulatActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

            }
        });
        // The purchase button is checked on each show, because premium state can change after
        // onCreate, for example after a return from MahsulatActivity.
        closeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (G.mIsPremium == true)
                    btnPurchace.setVisibility(View.GONE);
                else
                    btnPurchace.setVisibility(View.VISIBLE);
            }
        });
        Button btnNO = closeDialog.findViewById(R.id.btnCancelClose);
        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();

            }
        });
        Button btnOk = closeDialog.findViewById(R.id.btnExit);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, exiting first copies the app database to DATABASE_MAFATIH at the
                // external storage root, overwriting any earlier copy. Any exception is swallowed
                // so the exit still happens.
                if(G.isEditMode){
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        if (sd.canWrite()) {
                            // The database file where DatabaseHelper opens it. The copy is skipped
                            // when this file is absent or the storage root is not writable.
                            File currentDB = getDatabasePath("SmartMafatih.db3");
                            File backupDB = new File(sd, "DATABASE_MAFATIH");
                            if (currentDB.exists()) {
                                // try-with-resources closes both channels even if the transfer
                                // throws; the copy starts at position 0 and asks for src.size()
                                // bytes.
                                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                                    dst.transferFrom(src, 0, src.size());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Dismissing before finish keeps the dialog's window from outliving the activity.
                closeDialog.dismiss();
                finish();
            }
        });
        Button btnNazar = closeDialog.findViewById(R.id.btnNazar);
        btnNazar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // A market: URI for this package, opened through Utills.startActivityOrNotice
                // rather than startActivity directly.
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                Utills.startActivityOrNotice(MenuActivity.this, i);

            }
        });

        // Ask for all-files access when app data lives on shared storage
        String[] outputPaths = G.loaclSDCards.sdListWriteAbleSortedBySize;
        // Walks the writable roots in list order and stops at the first one holding a SmartMafatih
        // folder, whether or not a prompt is shown. For example, /storage/emulated/0 with that
        // folder and no package name in its path, on API 30+ without the permission, shows the
        // non-forced dialog. A root under Android/data/<package> skips the prompt.
        for (String output : outputPaths) {
            File file = new File(output + "/SmartMafatih/");
            if (file.exists()) {
                if (!output.contains(getPackageName()))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        if (!Environment.isExternalStorageManager())
                            showAllFilePermissionDialog(this, false);
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of finishing. Menu opens settings without a result,
        // so the premium tiles are not refreshed on return.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeDialog.show();
                return true;
            case KeyEvent.KEYCODE_MENU:
                Intent i = new Intent(MenuActivity.this, SettingActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, reloading preferences and reapplying the premium
        // tile visibility.
        G.loadPrefrences(this);
        if (G.mIsPremium == true) {
            imgPurchace.setVisibility(View.GONE);
            imgMahsulat.setVisibility(View.VISIBLE);
        } else {
            imgPurchace.setVisibility(View.VISIBLE);
            imgMahsulat.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated here pass through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Static so any activity can show it. The prompt is skipped when bForceShow is false and the
     * user has ticked don't-ask; ALL_FILES_ACCESS_DIALOG defaults to true, so it shows until then.
     */
    public static void showAllFilePermissionDialog(Activity activity, boolean bForceShow) {
        boolean showAllFilePermissionDialog = G.preferences.getBoolean("ALL_FILES_ACCESS_DIALOG", true);
        if (!bForceShow && !showAllFilePermissionDialog) return;
        final Dialog askForAllFilePermissionDialog = new Dialog(activity);
        askForAllFilePermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (askForAllFilePermissionDialog.getWindow() != null)
            askForAllFilePermissionDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        askForAllFilePermissionDialog.setContentView(R.layout.custom_yesno_dialog);
        LinearLayout pDontAsk = askForAllFilePermissionDialog.findViewById(R.id.pDontAsk);
        pDontAsk.setVisibility(View.VISIBLE);
        CheckBox chkDontAsk = askForAllFilePermissionDialog.findViewById(R.id.chkDontAsk);
        // Stores the inverse of the box on every toggle, right away, even if the dialog is then
        // cancelled; unticking turns the prompt back on.
        chkDontAsk.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = G.preferences.edit();
            editor.putBoolean("ALL_FILES_ACCESS_DIALOG", !isChecked);
            editor.apply();
        });
        TextView txtDetailText = askForAllFilePermissionDialog.findViewById(R.id.txtDetailText);
        txtDetailText.setText(activity.getString(R.string.grant_all_files_permission));
        Button btnOK = askForAllFilePermissionDialog.findViewById(R.id.btnOK);
        // Opens the system all-files access page; this code does not observe whether the user
        // grants it.
        btnOK.setOnClickListener(v -> {
            askForAllFilePermissionDialog.dismiss();
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        });
        Button btnCancel = askForAllFilePermissionDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> askForAllFilePermissionDialog.dismiss());
        askForAllFilePermissionDialog.show();
    }
}
