package ir.drararia.SmartMafatih;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import ir.drararia.SmartMafatih.stubs.DownloadServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part, for the start and the tests: permissions granted, a media decoder for
 * every sound (Robolectric's media shadows), the stand-in download server with one mp3 a file
 * name, and the activities that the app starts brought up in turn.
 */
public class Host {
    public static File serverFolder;
    public static DownloadServer server;

    public static void prepare() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        if (server == null) {
            serverFolder = Files.createTempDirectory("mafatih-server").toFile();
            server = new DownloadServer(serverFolder, 0);
            server.start();
        }
        G.DownloadPath = server.baseUrl();
    }

    /** Puts a file of the given name on the download server. */
    public static void serve(String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(serverFolder, name))) {
            out.write(new byte[2048]);
        }
    }

    /** From the launcher: the splash, its timer, then the menu that it opens. */
    public static MenuActivity start() throws IOException {
        prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        return next(splash, MenuActivity.class);
    }

    /** The start with the first-run font dialog answered. */
    public static MenuActivity menu() throws IOException {
        MenuActivity menu = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYekan).performClick();
        return menu;
    }

    /** Idles the main looper while the app's threads (downloads) run, up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        idle(0);
        assertTrue(done.getAsBoolean());
    }

    /** The activity that `from` started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError(type.getSimpleName() + " not started, but " + intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Saves a picture of the view's window under target/screens. */
    public static void picture(View view, String name) throws IOException {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
