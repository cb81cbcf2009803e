/*
 * The constructor finds storage roots and builds two arrays. sdList holds every discovered path,
 * plus the app's files directory on API 30 and later. sdListWriteAbleSortedBySize lists the
 * writable roots first, ordered by total capacity with the largest first, then every remaining
 * path. getStorageDirectories uses StorageManager volumes on API 24 and later, and on older
 * devices it falls back to environment variables, the app's external directories and USB probes.
 * getList reorders sdList around the shared G.DEFAULT_PATH, and it resets that default to the
 * first path when the default is not among them.
 */
package ir.drararia.SmartMafatih.model;

import amaze.StorageDirectoryParcelable;
import amaze.StorageNaming;
import amaze.Utils;
import amaze.usb.SingletonUsbOtg;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;
import ir.drararia.SmartMafatih.libs.Utills;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class SDCards {

	private static final String DEFAULT_FALLBACK_STORAGE_PATH = "/storage/sdcard0";
	public static final Pattern DIR_SEPARATOR = Pattern.compile("/");
	private static final String INTERNAL_SHARED_STORAGE = "Internal shared storage";

	/**
	 * Same length as sdList after any API 30 append; ranked writable paths come first, then the
	 * rest in sdList order.
	 */
	public  String[] sdListWriteAbleSortedBySize;
	private String[] sdList;
	/**
	 * Number of discovered volumes; it does not count the files directory appended on API 30 and
	 * later.
	 */
	public int Count;
	private volatile int phoneStorageCount= 0;
	public SDCards(){

		loadList();
	}
	
	/**
	 * Puts G.DEFAULT_PATH first and keeps the other paths in their order, so {A,B,C} with default
	 * B gives {B,A,C}. An empty sdList makes sdList[0] throw.
	 */
	public String[] getList(){
		

		String[] arr = new String[sdList.length];
		int index = Arrays.asList(sdList).indexOf(G.DEFAULT_PATH);
		if(index==-1)
			G.DEFAULT_PATH = sdList[0];

		arr[0] = G.DEFAULT_PATH;

		int k = 1;
		for(int i=0;i<sdList.length;i++){
			if(!sdList[i].equals(G.DEFAULT_PATH)){
				arr[k] = sdList[i];
				k++;
			}
		}
		return arr;
	}
	private void loadList(){


		ArrayList<StorageDirectoryParcelable> files = getStorageDirectories();

		int count = 0;
		List<String> sd = new ArrayList<String>();
		List<String> sd_forged = new ArrayList<String>();

		phoneStorageCount = 0;
		for(StorageDirectoryParcelable f : files){
			String path = f.path;

			sd.add(path);
			sd_forged.add(path);
			count ++;
		}

		Count = count;
		// sdList is fixed here, before sd_forged is cleared and reused for the writable subset.
		sdList = new String[sd_forged.size()];
		sdList = sd_forged.toArray(sdList);


		//sort sd by size
		sd_forged.clear();
		for (String s:sdList) {
			// Only paths that pass Utills.checkWriteAbility enter the capacity ranking.
			if(Utills.checkWriteAbility(s)){
				sd_forged.add(s);
			}
		}

		// Maps capacity to the path's index in sd_forged, so sorting the keys orders the paths.
		Hashtable<Long, Integer> dict = new Hashtable<>();

		for (int i = 0; i < sd_forged.size(); i++) {

			Long freeSize = 0L;
			StatFs sf = new StatFs(sd_forged.get(i));
			// The cast makes the multiplication long, so volumes over 2 GiB do not overflow int.
			// Block count times block size is the total size, not the free space.
			long sdAvailSize = (long) sf.getBlockCount() * sf.getBlockSize();
			freeSize = sdAvailSize;
			// Equal capacities (an alias of the same filesystem) get distinct keys, the first path
			// the larger one, so no writable path is dropped from the sorted part.
			while (dict.containsKey(freeSize))
				freeSize--;
			dict.put(freeSize , i);
		}
		List<Long> keys = new ArrayList<>(dict.keySet());
		
		// Largest capacity first.
		Collections.sort(keys , Collections.reverseOrder());

		// The files directory is appended after the ranking list was built, so it lands in the
		// unranked tail of the sorted array.
		if (Build.VERSION.SDK_INT >= 30) {
			String[] newArray = Arrays.copyOf(sdList, sdList.length + 1);

			newArray[sdList.length] = G.context.getFilesDir().getPath();
			sdList = newArray;
		}

		// Sized to sdList, so with distinct paths the ranked entries plus the remaining ones fill
		// it exactly.
		sdListWriteAbleSortedBySize = new String[sdList.length];
		int i =0;
		for (Long key:keys) {
			sdListWriteAbleSortedBySize[i] = sd_forged.get(dict.get(key));
			i++;
		}

		// Adds every path not yet placed, in sdList order, after the ranked writable ones.
		for (String s: sdList ) {
			if(!Arrays.asList(sdListWriteAbleSortedBySize).contains(s)){
				sdListWriteAbleSortedBySize[i] = s;
				i++;
			}
		}
	}

	
	public synchronized ArrayList<StorageDirectoryParcelable> getStorageDirectories()  {
		// Final set of paths
		ArrayList<StorageDirectoryParcelable> rv;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			rv = getStorageDirectoriesNew();
		} else {
			rv = getStorageDirectoriesLegacy();
		}

		return rv;
	}

	/**
	 * Keeps only volumes that are mounted or mounted read-only. getDescription is localized, so
	 * only a description equal to "Internal shared storage" (ignoring case) is replaced by the
	 * fixed label in the code.
	 */
	public synchronized ArrayList<StorageDirectoryParcelable> getStorageDirectoriesNew() {
		ArrayList<StorageDirectoryParcelable> paths =new ArrayList<StorageDirectoryParcelable>();
		StorageManager sm = (StorageManager) G.context.getSystemService(Context.STORAGE_SERVICE);
		List<StorageVolume> vols = sm.getStorageVolumes();
		for (StorageVolume storageVolume : vols) {
			if ((storageVolume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) || storageVolume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY))) {
				File cazFile1 = Utils.getVolumeDirectory(storageVolume);
				String name = storageVolume.getDescription(G.context);
				if(!INTERNAL_SHARED_STORAGE.equalsIgnoreCase(name))
					paths.add(new StorageDirectoryParcelable(cazFile1.getPath(), name, R.drawable.ic_launcher));
				else
					paths.add(new StorageDirectoryParcelable(cazFile1.getPath(), "خافظه داخلی", R.drawable.ic_launcher));

			}
		}
		return paths;

	}

	/**
	 * True only for a readable directory; used to screen candidate roots.
	 */
	public static boolean canListFiles(File f) {
		return f.canRead() && f.isDirectory();
	}

	/**
	 * Builds candidates from EXTERNAL_STORAGE, EMULATED_STORAGE_TARGET and SECONDARY_STORAGE, may
	 * discard them, then adds app-derived and USB roots that are not already present. Each path is
	 * wrapped with a name from StorageNaming.
	 */
	public synchronized ArrayList<StorageDirectoryParcelable> getStorageDirectoriesLegacy() {
		// Final set of paths
		final List<String> rv1 = new ArrayList<>();
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		// Primary emulated SD-CARD
		final String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
		// Without an emulated target, uses EXTERNAL_STORAGE, or /storage/sdcard0 if it exists, or
		// else Environment's external storage directory.
		if (TextUtils.isEmpty(emulatedTarget)) {
			// Device has physical external storage; use plain paths.

			if (TextUtils.isEmpty(rawExternalStorage)) {
				// EXTERNAL_STORAGE undefined; falling back to default.
				if(new File("/storage/sdcard0").exists()){
					rv1.add("/storage/sdcard0");
				}else{
					rv1.add(Environment.getExternalStorageDirectory().getAbsolutePath());
				}
			} else {
				rv1.add(rawExternalStorage);
			}
		} else {
			// Device has emulated storage; external storage paths should have
			// userId burned into them.
			final String rawUserId;
			// The last path segment counts as a user id only if it parses as an integer. For
			// example, /storage/emulated/0 yields "0", and the target becomes emulatedTarget plus
			// "/0".
			final String path=Environment.getExternalStorageDirectory().getAbsolutePath();
			final String[] folders = DIR_SEPARATOR.split(path);
			final String lastFolder = folders[folders.length - 1];
			boolean isDigit = false;
			try {
				Integer.valueOf(lastFolder);
				isDigit = true;
			} catch (NumberFormatException ignored) {
			}
			rawUserId = isDigit ? lastFolder : "";
			// /storage/emulated/0[1,2,...]
			if (TextUtils.isEmpty(rawUserId)) {
				rv1.add(emulatedTarget);
			} else {
				rv1.add(emulatedTarget + File.separator + rawUserId);
			}
		}
		// Add all secondary storages
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// All Secondary SD-CARDs split into array
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			Collections.addAll(rv1, rawSecondaryStorages);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 and later with WRITE_EXTERNAL_STORAGE granted, the environment-derived
			// paths are dropped and the list is rebuilt from the later steps alone.
			if(checkStoragePermission())
				rv1.clear();
		}
		// An app-derived root is added only if it is not already listed and is a readable
		// directory.
		final String strings[] = getExtSdCardPathsForActivity(G.context);
		for (String s : strings) {
			File f = new File(s);
			if (!rv1.contains(s))
				if (canListFiles(f))
					rv1.add(s);
		}
		File usb = getUsbDrive();
		// The USB path is added only once, but the OTG entry is added whenever a device is
		// connected.
		if (usb != null && !rv1.contains(usb.getPath())) rv1.add(usb.getPath());
		if (SingletonUsbOtg.getInstance().isDeviceConnected()) rv1.add("OTGUtil.PREFIX_OTG/");
		ArrayList<StorageDirectoryParcelable> files=new ArrayList<StorageDirectoryParcelable>();
		for (String file : rv1) {
			File f1=new File(file);
			String name=StorageNaming.getDeviceDescriptionLegacy(G.context,f1);
			StorageDirectoryParcelable f= new StorageDirectoryParcelable(file, name, R.drawable.ic_launcher);
			files.add(f);

		}
		return files;
	}
	public boolean checkStoragePermission(){
		return ActivityCompat.checkSelfPermission(G.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}



	private final static int REQUEST_CODE_OPEN_DIRECTORY = 1;


	/**
	 * For each non-null per-volume app directory, cuts the path at "/Android/data" to get the
	 * volume root. For example, /storage/emulated/0/Android/data/pkg/files/external gives
	 * /storage/emulated/0. The root is then canonicalized, or kept as is if that fails. If no
	 * directory yields a root, a fixed fallback path is returned.
	 */
	public static String[] getExtSdCardPathsForActivity(Context context) {
		List<String> paths = new ArrayList<>();
		for (File file : context.getExternalFilesDirs("external")) {
			if (file != null) {
				int index = file.getAbsolutePath().lastIndexOf("/Android/data");

				if (index < 0) {
					Log.w("LOG", "Unexpected external file dir: " + file.getAbsolutePath());
				} else {
					String path = file.getAbsolutePath().substring(0, index);
					try {
						path = new File(path).getCanonicalPath();
					} catch (IOException e) {

					}
					paths.add(path);
				}
			}
		}
		if (paths.isEmpty()) {
			paths.add("/storage/sdcard1");
		}
		return paths.toArray(new String[0]);
	}

	/**
	 * Returns the first entry under /storage whose lowercased name contains "usb" and that exists
	 * and is executable. If /storage cannot be listed, the null from listFiles triggers an
	 * exception that is caught, and the two fixed mount paths are tried. Returns null when nothing
	 * qualifies.
	 */
	public File getUsbDrive() {
		File parent = new File("/storage");

		try {
			for (File f : parent.listFiles()) {
				if (f.exists() && f.getName().toLowerCase().contains("usb") && f.canExecute()) {
					return f;
				}
			}
		} catch (Exception e) {
		}

		parent = new File("/mnt/sdcard/usbStorage");
		if (parent.exists() && parent.canExecute())
			return parent;
		parent = new File("/mnt/sdcard/usb_storage");
		if (parent.exists() && parent.canExecute())
			return parent;

		return null;
	}



}
