package amaze;

import android.os.Build;
import android.os.storage.StorageVolume;

import java.io.File;

public class Utils {

    /**
     * The volume's root folder: getDirectory() from API 30, the hidden getPathFile() before.
     */
    public static File getVolumeDirectory(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= 30)
            return volume.getDirectory();
        try {
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
