package ir.drararia.SmartMafatih;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: the host grants the permissions the splash asks for and launches SplashActivity
 * through the application G; the splash timer opens the menu. Each screen is printed and saved as
 * a picture under target/screens. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void splashOpensMenu() throws Exception {
        Host.prepare();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");
        Host.idle(3000);
        MenuActivity menu = Host.next(splash, MenuActivity.class);
        Dialog fontChoice = ShadowDialog.getLatestDialog();
        Host.picture(fontChoice.getWindow().getDecorView(), "2-menu-font-choice");
        fontChoice.findViewById(R.id.btnYekan).performClick();
        show(menu, "3-menu");
        assertTrue(splash.isFinishing());
        for (int tile : new int[]{R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m8})
            assertTrue(menu.findViewById(tile).isShown());
        assertEquals(5, G.preferences.getInt("FontNameID", 0));
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        Host.picture(activity.getWindow().getDecorView(), name);
    }
}
