package amaze;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageNaming {

    /**
     * A display name for a storage root found without StorageManager (before API 24).
     */
    public static String getDeviceDescriptionLegacy(Context context, File file) {
        String path = file.getPath();
        if ("/".equals(path))
            return "Root";
        if (path.equals(Environment.getExternalStorageDirectory().getPath()))
            return "Internal shared storage";
        if (path.toLowerCase().contains("usb"))
            return "USB drive";
        return "SD card";
    }
}
