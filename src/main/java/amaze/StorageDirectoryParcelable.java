package amaze;

/**
 * One storage location: its path, display name and icon resource.
 */
public class StorageDirectoryParcelable {

    public final String path;
    public final String name;
    public final int iconRes;

    public StorageDirectoryParcelable(String path, String name, int iconRes) {
        this.path = path;
        this.name = name;
        this.iconRes = iconRes;
    }
}
