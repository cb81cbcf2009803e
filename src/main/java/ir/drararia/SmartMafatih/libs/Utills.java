/*
 * Static helpers for dialogs, fonts, screen orientation, storage folders, .nomedia files, digit
 * scripts, unit conversion, layout sizing and media players. Several helpers read shared values
 * from G: fontDefault for dialogs, and DEFAULT_PATH plus SMARTQURAN_PATH for the .nomedia walk.
 * The storage helpers all join each path and the folder by plain string concatenation.
 */
package ir.drararia.SmartMafatih.libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class Utills {

    /**
     * Shorthand in which OK only dismisses the dialog.
     */
    public static void ShowDialog(Activity activity, String text) {
        ShowDialog(activity, text, false);
    }

    /**
     * Shows text in the custom_dialog layout. With finishActivity true, OK also finishes the
     * activity.
     */
    public static void ShowDialog(final Activity activity, String text, final boolean finishActivity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the custom_dialog layout supply its own frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);
        if (G.fontDefault != null)
            overrideFonts(activity, dialog.findViewById(android.R.id.content), G.fontDefault);
        ((TextView) dialog.findViewById(R.id.txtDetailText)).setText(text);
        dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finishActivity)
                    activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Walks the tree depth first. Containers are recursed but not styled, and every TextView leaf
     * gets the typeface, including subclasses such as Button and EditText.
     */
    public static void overrideFonts(Context context, View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                overrideFonts(context, vg.getChildAt(i), typeface);
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }

    /**
     * Configuration.ORIENTATION_LANDSCAPE when the display is wider than high, else
     * ORIENTATION_PORTRAIT.
     */
    public static int getScreenOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // x must be strictly larger, so a square display reports portrait. A 1920×1080 size gives
        // landscape.
        return size.x > size.y ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The mkdirs result is not used; success is judged afterwards by isDirectory. An existing
     * folder gives true, and a path that is a plain file gives false.
     */
    public static boolean makeFolder(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        return dir.isDirectory();
    }

    public static boolean checkWriteAbility(String path) {
        return canWriteIn(new File(path));
    }

    /**
     * Index of the first path under which folder can be made and written, else -1.
     */
    public static int checkWriteAbility(String[] paths, String folder) {
        // The string joining needs a separator on one side, for example "/sdcard" + "/App". If
        // only the second of two paths is writable, the result is 1.
        for (int i = 0; i < paths.length; i++) {
            if (makeFolder(paths[i] + folder) && canWriteIn(new File(paths[i] + folder)))
                return i;
        }
        return -1;
    }

    // Writes and deletes a probe file, since canWrite() can claim more than the storage allows.
    private static boolean canWriteIn(File dir) {
        if (!dir.isDirectory())
            return false;
        try {
            // createTempFile gives the file a unique name, so existing files are untouched. A file
            // that can be created but not deleted counts as not writable.
            return File.createTempFile("probe", null, dir).delete();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Paths are tried in array order and the first regular file found wins; the result is null
     * when no path holds one.
     */
    public static File fileExist(String[] paths, String folder, String name) {
        for (String path : paths) {
            File file = new File(path + folder, name);
            if (file.isFile())
                return file;
        }
        return null;
    }

    /**
     * Names of the files in folder under every path, e.g. "a12.mp3".
     */
    public static ArrayList<String> loadDirsFileList(String[] paths, String folder) {
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            // listFiles gives null for a missing or unreadable folder, which is skipped.
            // Subfolders are not entered, and a name present under two paths is added twice.
            File[] files = new File(path + folder).listFiles();
            if (files == null)
                continue;
            for (File file : files)
                if (file.isFile())
                    names.add(file.getName());
        }
        return names;
    }

    /**
     * Removes the .nomedia files under the app folder and its sub-folders when saving to the
     * gallery, otherwise creates them, so the media scanner shows or skips the audio files.
     */
    public static void recursiveAddNomedia(boolean saveToGallery) {
        setNomedia(new File(G.DEFAULT_PATH + G.SMARTQURAN_PATH), saveToGallery);
    }

    /**
     * A folder that cannot be listed is left alone entirely, so no .nomedia file is made inside
     * it.
     */
    private static void setNomedia(File dir, boolean saveToGallery) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        File nomedia = new File(dir, ".nomedia");
        if (saveToGallery)
            nomedia.delete();
        else
            try {
                // createNewFile returns false when the file already exists. A failure here is
                // swallowed so the walk still reaches the subfolders.
                nomedia.createNewFile();
            } catch (IOException ignored) {
            }
        for (File file : files)
            if (file.isDirectory())
                setNomedia(file, saveToGallery);
    }

    public static String ReplaceAdad(String text) {
        // Maps '0' to '9' onto the Arabic-Indic digits starting at U+0660.
        return replaceDigits(text, '\u0660');
    }

    public static String ReplaceAdadFarsi(String text) {
        // Maps onto the Extended Arabic-Indic (Persian) digits starting at U+06F0, so "12" becomes
        // U+06F1 U+06F2.
        return replaceDigits(text, '\u06F0');
    }

    /**
     * Only ASCII digits are shifted by their offset from zero; every other character is kept. A
     * null input returns null.
     */
    private static String replaceDigits(String text, char zero) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) (zero + chars[i] - '0');
        return new String(chars);
    }

    public static double round(double value, int places) {
        // BigDecimal cannot hold NaN or infinity, so these values are returned unchanged instead
        // of throwing.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        // valueOf uses the double's shortest decimal form, so 2.675 rounded to 2 places gives 2.68
        // rather than the binary value's 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // At density 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The dimension in sp, as setTextSize expects.
     */
    public static float getSize(Context context, int dimenId) {
        Resources res = context.getResources();
        // getDimension returns pixels. Dividing by scaledDensity turns, for example, 36 px at 2.25
        // into 16 sp.
        return res.getDimension(dimenId) / res.getDisplayMetrics().scaledDensity;
    }

    /**
     * A square of size dp filled with colour.
     */
    public static Drawable makeBitmap(int size, int colour) {
        Resources res = Resources.getSystem();
        // Uses the system display density, not an app context. The size is at least 1 px because
        // createBitmap rejects zero; 10 dp at density 3 gives 30 px.
        int px = Math.max(1, Math.round(size * res.getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Keeps the view's height at heightToWidth times its width after every layout.
     */
    public static void resizeImage(Activity activity, int viewId, final float heightToWidth) {
        activity.findViewById(viewId).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A width of 300 with ratio 0.5 gives 150.
                int height = (int) ((right - left) * heightToWidth);
                // The inequality ends the loop. The requested layout runs this listener again, it
                // computes the same height, and nothing more changes; a zero height is ignored.
                if (height > 0 && v.getLayoutParams().height != height) {
                    v.getLayoutParams().height = height;
                    // Posted so the new layout is requested after the current layout pass has
                    // finished.
                    v.post(v::requestLayout);
                }
            }
        });
    }

    /**
     * Starts the intent, or shows a notice when no installed app can take it.
     */
    public static void startActivityOrNotice(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.بدون_برنامه_برای_این_کار, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the old player first. Callers must replace their reference with the returned
     * player, because a released one can no longer be used.
     */
    public static MediaPlayer newMediaPlayer(MediaPlayer old) {
        if (old != null)
            old.release();
        return new MediaPlayer();
    }
}
