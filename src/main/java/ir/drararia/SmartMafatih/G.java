/*
 * Holds the app's process-wide state as static fields on the Application subclass: preferences,
 * the database helper, typefaces, popup styles, reader settings, bookmark positions and storage
 * paths. onCreate runs first and fills context, preferences, myData and the fonts. loadPrefrences
 * must be called afterwards from an activity, because it needs that activity's window size and
 * assets and reads the preferences that onCreate opened. It first picks storage through
 * loadSDCARD, and if no writable location is found it shows a dialog and returns, leaving every
 * later field at its previous value.
 */
package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import de.keyboardsurfer.android.widget.crouton.Style;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.drararia.SmartMafatih.libs.DatabaseHelper;
import ir.drararia.SmartMafatih.libs.Utills;
import ir.drararia.SmartMafatih.model.SDCards;

import java.io.File;
import java.util.Locale;

public class G extends MultiDexApplication {


    /**
     * Folder name appended to a storage root, both to test whether app data already exists on that
     * root and to build WRITABLE_PATH.
     */
    public static final String SMARTQURAN_PATH = "/SmartMafatih/";
    public static Boolean ALLOW_ACTIVE_DRARARIA = true;
    public static Boolean ALLOW_ACTIVE_DIRECT = true;
    public static Boolean ALLOW_ACTIVE_AP = false;
    public static Boolean ALLOW_ACTIVE_BAZAAR = true;
    public static Boolean ALLOW_ACTIVE_PLAY = false;
    public static Boolean ALLOW_ACTIVE_FREE = false;
    public static Boolean ALLOW_ACTIVE_IRANAPPS = false;
    public static Boolean ALLOW_ACTIVE_MYKET = false;
    public static Boolean ALLOW_ACTIVE_CHARKHOONE = false;
    public static Boolean ALLOW_ACTIVE_GIFT = true;


    public static DatabaseHelper myData;
    public static Context context;
    public static int DB_VER = 18;

    public static String versionName;
    public static int versionCode = 0;
    /**
     * Preference key for the premium flag; onCreate reads it into mIsPremium, defaulting to false.
     */
    public static final String ACTIVE_KEY = "SALAM";
    public static final int RADUS = 12;
    public static SharedPreferences preferences;
    public static Typeface fontTahriri;
    public static Typeface fontNirizi;
    public static Typeface fontMatn;
    public static Typeface fontDefault;
    /**
     * Vertical pixel position; both its load default and resetTranslatePos put it at 65% of
     * WindowHeight.
     */
    public static int TarjomePos = 100;
    public static String IMEI;
    public static String IMSI;
    public static String DeviceID;
    public static String AdditionalData;

    /**
     * closeApp finishes whichever of these four activities are non-null.
     */
    public static Activity activityPage;
    public static Activity activitySetting;
    public static Activity activityDoaList ;
    public static Activity activityMenu;
    public static boolean mIsPremium = false;
    public static boolean isFullscreen = true;
    public static boolean keepScreenOn = true;

    public static SDCards loaclSDCards;
    public static String Language = "FA";
    public static int FontNameID = 0;
    public static int OrientationTypesID = 0;
    public static int FontTarjomeNameID = 0;
    public static int fontSize = 6;
    /**
     * Both start as a fixed guess and are replaced by loadSDCARD: DEFAULT_PATH becomes the chosen
     * storage root, and WRITABLE_PATH becomes a root followed by SMARTQURAN_PATH.
     */
    public static String DEFAULT_PATH = "/storage/sdcard0";
    public static String WRITABLE_PATH = "/storage/sdcard0";
    public static int SmartShortActionID = 1;
    public static int HighLightTextColor = Color.parseColor("#da196f");
    public static int BackgroundColor = Color.parseColor("#f1eede");
    public static final int MAX_MADAH_COUNT = 15;

    /**
     * Built in loadPrefrences: HighLightTextColor while pressed, TextColor when focused or in any
     * other state.
     */
    static ColorStateList matnColor;
    /**
     * The popup styles below share tiling, font, gravity, text size and height; this one alone
     * uses 15 px padding and black text, and the others use 10 px padding.
     */
    public static Style FOOTNOTE_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EEf4a62a"))
            .setPaddingInPixels(15)
            .setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF")
            .setGravity(5)
            .setTextSize(16)
            .setTextColorValue(Color.BLACK)
            .setHeight(-2).build();

    public static Style INFO_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EE00b3ce"))
            .setPaddingInPixels(10)
            .setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF")
            .setGravity(5)
            .setTextSize(16)
            .setHeight(-2).build();

    public static Style MEANINIG_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EE285103"))
            .setPaddingInPixels(10)
            .setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF")
            .setGravity(5)
            .setTextSize(16)
            .setHeight(-2).build();
    public static Style ERROR_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#DDd62409"))
            .setPaddingInPixels(10)
            .setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF")
            .setGravity(5)
            .setTextSize(16)
            .setHeight(-2).build();
    public static Style NAVIGATON_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#DDd62409"))
            .setPaddingInPixels(10)
            .setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF")
            .setGravity(5)
            .setTextSize(16)
            .setHeight(-2).build();
    public static Boolean PlayFlip;
    public static Boolean PlaySplash;
    public static Boolean saveToGallery = false;
    public static Boolean vibrateTouch = false;
    public static int WindowHeight;
    public static int WindowWidth;
    public static int DetailNoneAyePage = 2;
    public static Boolean DownloadNotExist;
    public static int fontSizeTarjome = 2;
    public static int TextColor = Color.BLACK;
    public static int FontOffset = 10;
    public static int FontOffsetTarjome = 4;
    public static Boolean isEditMode = false;
    public static int TarjomeID = 0;
    public static int PlayModeID = 2;
    public static int FontMenuID = 0;
    public static int SmartActionID = 1;
    public static int LanguageID = 0;
    public static final int FONT_OFFEST = 10;
    public static final int FONT_OFFSET_TARJOME = 4;
    public static int WSVer = 3;
    public static String DownloadPath = "http://downloads.example/mafatih/";
    public static int ProdID = 1003;

    /**
     * Each reference is null-checked independently, so finishing continues past any activity that
     * was never set.
     */
    public static void closeApp() {
        if (activityPage != null) {
            activityPage.finish();
        }
        if (activitySetting != null) {
            activitySetting.finish();
        }
        if (activityDoaList != null) {
            activityDoaList.finish();
        }
        if (activityMenu != null) {
            activityMenu.finish();
        }
    }


    /**
     * An empty code returns without changing anything. Otherwise the JVM default locale is set and
     * a new Configuration holding only that locale is pushed into the application resources, so
     * later string lookups use it. context must already have been set by onCreate.
     */
    public static void changeLang(String lang) {
        if (lang.equalsIgnoreCase("")) return;

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }


    private static Locale myLocale;
    /**
     * Reads the stored LanguageID and ends by applying Language through changeLang; it runs from
     * onCreate and again on every configuration change, so the chosen locale is re-applied after
     * each one.
     */
    public static void loadLocale() {
        int LangID = preferences.getInt("LanguageID",0);
        switch (LangID) {
            case 0:
                Language = "FA";
                break;
            case 1:
                Language = "EN";
                break;
            case 2:
                Language = "AR";
                break;
        }
        Language = "FA";
        changeLang(Language);
    }

    /**
     * Puts TarjomePos back to 65% of WindowHeight, for example 65 * 1920 / 100 = 1248 on a screen
     * 1920 px tall. It saves the value together with the current orientation, so the next
     * loadPrefrences sees no orientation change and does not rescale it. WindowHeight must already
     * be set by loadPrefrences; otherwise it is 0 and so is the result.
     */
    public static void resetTranslatePos() {
        TarjomePos = (65 * WindowHeight) / 100;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("TarjomePos", TarjomePos);
        edit.putInt("Orientation", Utills.getScreenOrientation(context));
        edit.apply();
    }
    public static void loadPrefrences(final Activity activity) {
        // Storage is resolved before anything else. On failure the dialog is posted to the UI
        // thread and nothing below is loaded, so fonts, colours, window size and bookmarks keep
        // their previous values.
        if (!loadSDCARD(activity)){
            activity.runOnUiThread(() -> Utills.ShowDialog(activity, activity.getString(R.string.خطای_کارت_حافظه), false));
            return;
        }

        fontSize = preferences.getInt("fontSize", context.getResources().getInteger(R.integer.font_size_arabi));
        fontSizeTarjome = preferences.getInt("fontSizeTarjome", context.getResources().getInteger(R.integer.font_size_tarjome));
        FontMenuID = preferences.getInt("fontMenuID", 0);
        FontNameID = preferences.getInt("FontNameID", 0);

        FontTarjomeNameID = preferences.getInt("FontTarjomeNameID", FontTarjomeNameID);
        Resources resources = activity.getResources();
        String[] fonts = resources.getStringArray(R.array.FontTarjomeNames);
        // The file name comes from the FontTarjomeNames resource array indexed by the stored ID,
        // so that ID must be a valid index into the array.
        fontMatn = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fonts[preferences.getInt("FontTarjomeNameID", FontTarjomeNameID)]);
        TarjomeID = preferences.getInt("TarjomeID", 0);
        // Only TarjomeID 0 and 1 are kept; a larger stored value falls back to 0.
        if (TarjomeID > 1) TarjomeID = 0;
        PlayModeID = preferences.getInt("PlayModeID", 2);
        SmartActionID = preferences.getInt("SmartShortActionID", 1);

        DetailNoneAyePage = preferences.getInt("DetailNoneAyePage", DetailNoneAyePage);
        OrientationTypesID = preferences.getInt("OrientationTypesID", OrientationTypesID);

        DownloadNotExist = preferences.getBoolean("DownloadNotExist", true);

        PlaySplash = preferences.getBoolean("PlaySplash", false);
        PlayFlip = preferences.getBoolean("PlayFlip", true);
        vibrateTouch = preferences.getBoolean("VibrateTouch", vibrateTouch);
        saveToGallery = preferences.getBoolean("saveToGallery", saveToGallery);
        keepScreenOn = preferences.getBoolean("keepScreenOn", keepScreenOn);

        isFullscreen = preferences.getBoolean("Fullscreen", isFullscreen);

        // Window size is read before TarjomePos, because both its default and the orientation
        // rescale below depend on it.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowHeight = dm.heightPixels; //Set WindowHeight
        WindowWidth = dm.widthPixels;  //Set WindowWidth

        BookmarkDoa = preferences.getInt("BookMarkDoa", 0);
        BookmarkRow = preferences.getInt("BookMarkRow", 0);
        BookmarkPage = preferences.getInt("BookMarkPage", 0);
        CurrentDoa = preferences.getInt("CurrentDoa", 0);
        CurrentPage = preferences.getInt("CurrentPage", 0);
        CurrentRow = preferences.getInt("CurrentRow", 0);


        // Stored as a float but held as an int; the default is 65% of the window height.
        TarjomePos = (int) preferences.getFloat("TarjomePos", 65 * WindowHeight / 100);
        int c = preferences.getInt("Orientation", Utills.getScreenOrientation(activity));
        // When the saved orientation differs from the current one, the position is scaled by the
        // new height over the new width. A saved 1248 from a 1080x1920 portrait screen, now in
        // landscape with height 1080 and width 1920, becomes 1080 * (1248 / 1920) = 702. The new
        // value and orientation are saved at once, so the scaling happens only once per switch.
        if (c != Utills.getScreenOrientation(activity)) {  // Changed portrait to landscape or vice versa
            TarjomePos = (int) (WindowHeight * ((float) TarjomePos / (float) WindowWidth));
            SharedPreferences.Editor edit = preferences.edit();
            edit.putFloat("TarjomePos", TarjomePos);
            edit.putInt("Orientation", Utills.getScreenOrientation(activity));
            edit.apply();
        }

        LanguageID = preferences.getInt("LanguageID", 0);

        BackgroundColor = preferences.getInt("BackgroundColor", BackgroundColor);
        HighLightTextColor = preferences.getInt("HighLightTextColor", HighLightTextColor);
        TextColor = preferences.getInt("TextColor", TextColor);
        // ColorStateList uses the first state set that matches, so the empty default entry must
        // stay last or it would hide the pressed and focused colours.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{} // default
        };

        int[] colors = new int[]{
                HighLightTextColor,
                TextColor,
                TextColor,
        };
       matnColor = new ColorStateList(states, colors);

        Utills.makeFolder(G.DEFAULT_PATH + SMARTQURAN_PATH);
        Utills.recursiveAddNomedia(saveToGallery);
    }

    /**
     * Chooses DEFAULT_PATH in this order: the saved DefaultPath if its SMARTQURAN_PATH folder
     * still exists; else the first root in sdListWriteAbleSortedBySize that holds that folder;
     * else external storage when the list is null; else the first entry of the list. Any fallback
     * result is saved as DefaultPath. WRITABLE_PATH is chosen separately from the entry that
     * Utills.checkWriteAbility picks; -1 means none, and in that case the method returns false
     * with WRITABLE_PATH unchanged.
     */
    private static boolean loadSDCARD(Activity activity) {
        loaclSDCards = new SDCards();
        // "-1" is the sentinel meaning no root has been chosen yet.
        String TempPath = "-1";

        DEFAULT_PATH = preferences.getString("DefaultPath", "NO_DEFAULT_VALUE");
        if (!DEFAULT_PATH.equals("NO_DEFAULT_VALUE")) {
            if (new File(DEFAULT_PATH + SMARTQURAN_PATH).exists()) {
                TempPath = DEFAULT_PATH;
            }
        }
        if (TempPath.equals("-1")) {
            for (String _t :
                    loaclSDCards.sdListWriteAbleSortedBySize) {
                if (new File(_t + SMARTQURAN_PATH).exists()) {
                    TempPath = _t;
                    break;
                }
            }
            if (!TempPath.equals("-1")) {
                DEFAULT_PATH = TempPath;
            } else if (loaclSDCards.sdListWriteAbleSortedBySize == null) {
                DEFAULT_PATH = Environment.getExternalStorageDirectory() + "";
            } else
                DEFAULT_PATH = loaclSDCards.sdListWriteAbleSortedBySize[0];
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("DefaultPath", DEFAULT_PATH);
            edit.apply();
        }
        int position = Utills.checkWriteAbility(loaclSDCards.getList(), SMARTQURAN_PATH);
        if (position != -1) {
            WRITABLE_PATH = loaclSDCards.getList()[position] + SMARTQURAN_PATH;
        } else return false;
        return true;
    }

    /**
     * loadPrefrences restores all six from preferences with a default of 0, so the -1 start values
     * of the Current fields last only until then.
     */
    static int BookmarkDoa;
    static int BookmarkRow;
    static int BookmarkPage;
    static int CurrentPage = -1;
    static int CurrentDoa = -1;
    static int CurrentRow = -1;


    /**
     * Order matters here. context is assigned before the ViewPump setup and before every later
     * step that reads G.context, and preferences must be open before loadLocale reads LanguageID.
     * Calligraphy is installed through ViewPump, so inflated views get the default font unless
     * their fontPath attribute names another.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(G.context.getString(R.string.default_font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        myData = new DatabaseHelper(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mIsPremium = preferences.getBoolean(ACTIVE_KEY, false);
        isFullscreen = preferences.getBoolean("Fullscreen", isFullscreen);

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadLocale();
        fontTahriri = Typeface.createFromAsset(context.getAssets(), "fonts/Tahrir.ttf");
        fontNirizi = Typeface.createFromAsset(context.getAssets(), "fonts/arabicNeirizi.ttf");
        fontDefault = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font));
        fontMatn = Typeface.createFromAsset(context.getAssets(), "fonts/IRSANS.TTF");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    static String[] openDoaIds = {"1", "8", "29", "134", "132", "118", "119", "100", "102", "86", "87", "53", "55", "90", "49"};
}
