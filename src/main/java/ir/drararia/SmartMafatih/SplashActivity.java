/*
 * Shows the launch screen: the version label, a zooming logo and music volume raised from mute. It
 * picks a 5 or 2 second delay from the PlaySplash preference. Once the storage or media
 * permissions are granted, it fills device info into G, loads preferences, starts a background
 * task that may play a sound, and schedules the move to MenuActivity, finishing itself. If the
 * permissions are missing it asks first, and onRequestPermissionsResult either runs the same
 * startup or shows a notice on denial. Back is ignored while it shows.
 */
package ir.drararia.SmartMafatih;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartMafatih.libs.Utills;

public class SplashActivity extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;

    LinearLayout pRight;
    LinearLayout pLeft;
    LinearLayout pUp;
    LinearLayout pBottom;
    /**
     * Delay before the menu opens. It is static, and onCreate sets it to 5000 or 2000 ms before
     * either scheduling path reads it.
     */
    private static int SPLASH_TIME_OUT = 500;
    LinearLayout pMain;
    SharedPreferences preferences = null;
    private String PACKAGENAME = "";
    // Storage Permissions variables
    int PERMISSION_ALL = 1;
    /**
     * Fixed when the class is created: API 33 and later requests READ_MEDIA_AUDIO, earlier
     * versions request READ_EXTERNAL_STORAGE, and WRITE_EXTERNAL_STORAGE is requested on all
     * versions.
     */
    String[] PERMISSIONS = {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    Manifest.permission.READ_MEDIA_AUDIO :
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing to 0 first forces setBackgroundResource to load each drawable again instead of
        // returning early on the same id.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        pRight = findViewById(R.id.panRight);
        pLeft = findViewById(R.id.panLeft);
        pUp = findViewById(R.id.panUp);
        pBottom = findViewById(R.id.panBottom);
        pMain = findViewById(R.id.pan_main);
        preferences = getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
        PACKAGENAME = SplashActivity.this.getClass().getName();
        TextView txtVersionName = findViewById(R.id.txtVersionName);
        // Version label, built from a string resource followed by G.versionName.
        txtVersionName.setText(getString(R.string.نسخه) + " " + G.versionName);
        Utills.overrideFonts(SplashActivity.this, findViewById(android.R.id.content), G.fontDefault);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volumeLvl = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Raises the music stream only when it is fully muted, to level 1, with no flags, so no
        // volume UI appears.
        if (volumeLvl == 0)
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // PlaySplash true gives a 5000 ms delay; false or unset gives 2000 ms.
        boolean bPlay = G.preferences.getBoolean("PlaySplash", false);
        if (bPlay)
            SPLASH_TIME_OUT = 5000;
        else
            SPLASH_TIME_OUT = 2000;
        ImageView imgTitle = findViewById(R.id.imgTitle);
        imgTitle.setImageResource(R.drawable.title);
        ImageView imgMafatih = findViewById(R.id.imgMafatih);
        final Animation animation = AnimationUtils.loadAnimation(G.context,
                R.anim.zoomin);
        imgMafatih.startAnimation(animation);
        // Startup waits for the permission answer when any permission is missing; otherwise it
        // runs directly.
        if (!hasPermissions(this, PERMISSIONS))
            ActivityCompat.
                    requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        else {
            loadDeviceInfo();
            G.loadPrefrences(this);
            // Navigation does not wait for this task; the Handler delay alone decides when the
            // menu opens.
            new LongOperation().execute("");
            // Posts to the main thread after SPLASH_TIME_OUT; finish removes the splash from the
            // back stack, so Back from the menu does not return to it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    Intent i = new Intent(SplashActivity.this, MenuActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

    }

    /**
     * Background task that plays R.raw.zekr when PlaySplash is set and releases the player when
     * the sound ends. It then sleeps ten times for one second, so the task lasts about ten
     * seconds, longer than either splash delay.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            boolean bPlay = G.preferences.getBoolean("PlaySplash", false);
            if (bPlay) {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(),
                        R.raw.zekr);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
            int i;
            for (i = 0; i < 10; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Left empty so Back does nothing during the splash.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * On API 23 and later this returns ANDROID_ID. Below that it uses the telephony device ID when
     * it is non-null and non-empty, and otherwise falls back to ANDROID_ID.
     */
    public static String getUniqueID() {
        TelephonyManager tManager = (TelephonyManager) G.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String uuid = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            uuid =
                    Settings.Secure.getString(
                            G.context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        else if (tManager.getDeviceId() != null
                && !tManager.getDeviceId().equals(""))
            uuid = tManager.getDeviceId();
        else
            uuid = Settings.Secure.getString(G.context.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        return uuid;
    }

    /**
     * Sets G.DeviceID, then joins 21 fields into G.AdditionalData with '&', and field position is
     * the only structure the string carries. The order is: device ID, G.IMSI, roaming, extra info,
     * state, subtype, reason, a literal, codename, incremental, SDK, release, product, model,
     * kernel version, '-', operator, three '-', and ANDROID_ID. Exceptions are swallowed, so a
     * failure after the first assignment leaves G.DeviceID updated and G.AdditionalData unchanged.
     */
    public static void loadDeviceInfo() {
        try {

            TelephonyManager tManager = (TelephonyManager) G.context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            G.DeviceID = getUniqueID();
            String state = "";

            ConnectivityManager cm = (ConnectivityManager) G.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ninfo = cm.getActiveNetworkInfo();
            // With no active network, the state and each network-derived field become the text
            // "null".
            if (ninfo != null) {
                State _netstate = ninfo.getState();
                // Maps each NetworkInfo.State to its name; any other value becomes "Unknown
                // State".
                if (_netstate.equals(State.CONNECTED))
                    state = "CONNECTED";
                else if (_netstate.equals(State.CONNECTING))
                    state = "CONNECTING";
                else if (_netstate.equals(State.DISCONNECTED))
                    state = "DISCONNECTED";
                else if (_netstate.equals(State.DISCONNECTING))
                    state = "DISCONNECTING";
                else if (_netstate.equals(State.SUSPENDED))
                    state = "SUSPENDED";
                else if (_netstate.equals(State.UNKNOWN))
                    state = "UNKNOWN";
                else
                    state = "Unknown State";
            } else
                state = "null";

            G.AdditionalData = G.DeviceID
                    + "&"
                    + G.IMSI
                    + "&"
                    + ((ninfo == null) ? "null" : (ninfo.isRoaming() ? "true"
                    : "false"))
                    + "&"
                    + ((ninfo == null) ? "null" : ninfo.getExtraInfo())
                    + "&"
                    + state
                    + "&"
                    + ((ninfo == null) ? "null" : ninfo.getSubtypeName())
                    + "&"
                    + ((ninfo == null) ? "null" : ninfo.getReason())
                    + "&"
                    + "froyo"
                    + "&"
                    + android.os.Build.VERSION.CODENAME
                    + "&"
                    + android.os.Build.VERSION.INCREMENTAL
                    + "&"
                    + android.os.Build.VERSION.SDK
                    + "&"
                    + android.os.Build.VERSION.RELEASE
                    + "&"
                    + android.os.Build.PRODUCT
                    + "&"
                    + android.os.Build.MODEL
                    + "&"
                    + System.getProperty("os.version")
                    + "&"
                    + "-"
                    + "&"
                    + tManager.getNetworkOperatorName()
                    + "&"
                    + "-"
                    + "&"
                    + "-"
                    + "&"
                    + "-"
                    + "&"
                    + Settings.Secure.getString(G.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * when the context or the array is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // An empty result means the request was cancelled
        if (grantResults.length == 0 || grantResults[0] == (PackageManager.PERMISSION_DENIED)) {
            Utills.ShowDialog(this, getString(R.string.تایید_دسترسی), true);
        } else {
            // Repeats the granted branch of onCreate step for step; change both together.
            loadDeviceInfo();
            G.loadPrefrences(this);
            new LongOperation().execute("");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    Intent i = new Intent(SplashActivity.this, MenuActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }
}
