/*
 * Keeps app data in internal private storage or external storage, and tracks whether external
 * media is mounted. One shared instance holds two availability flags, set at construction, by
 * refreshExternalStorageState and by a receiver that startWatchingExternalStorage registers for
 * mount and removal broadcasts. savePictureToExternalStorage and the availability getters read
 * those flags. getWritableDir sets isUsingExternalStorage, which getFreeSpace later reads to
 * choose the directory it measures.
 */
package ar.com.seldato.pelmerix.data;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageManager {
	private static final String TAG = "STORAGE MANAGER";
	private String state;
	/**
	 * Only getWritableDir sets this true and nothing shown resets it, so it stays true once the
	 * external directory has been chosen.
	 */
	public boolean isUsingExternalStorage;
	// Flags to know if we have external storage available for read/write
	private boolean mExternalStorageWriteable;
	private boolean mExternalStorageAvailable;
	private BroadcastReceiver mExternalStorageReceiver;
	private static StorageManager instance = null;

	/**
	 * Reads the media state at once so the flags are valid before any watcher is registered.
	 */
	private StorageManager() {
		super();
		
		isUsingExternalStorage = false;
		
		refreshExternalStorageState();
	}
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static StorageManager getInstance() {
		if (instance == null)
			instance = new StorageManager();
		return instance;
	}
	
	/**
	 * MODE_PRIVATE replaces any existing contents of the file. Bytes use the platform default
	 * charset, and IOException is only logged, so the caller cannot detect a failed write.
	 */
	public void saveToInternalStorage(Context context, String value, String path) {
		Log.d("NullPointer", "SaveInternal context: " + context);
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(path, Context.MODE_PRIVATE);
			fos.write(value.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sizes the buffer from available() and reads once. A missing file is rethrown, while other IO
	 * errors are logged and the array is returned as it stands, which is empty if the failure came
	 * before allocation.
	 */
	public byte[] getFromInternalStorage(Context context, String path) throws FileNotFoundException {
		FileInputStream fis = null;
		byte[] txt = new byte[] {};
		try {
			fis = context.openFileInput(path);
			txt = new byte[fis.available()];
			fis.read(txt);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			Log.d(TAG, "Exception when reading file " + path + ":" + e.getMessage());
			e.printStackTrace();
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return txt;
	}
	
	/**
	 * Mounted sets both flags, read-only sets only availability, and any other state clears both.
	 */
	public void refreshExternalStorageState()
	{
	    state = Environment.getExternalStorageState();
	    // Media storage available for read and write
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageWriteable = true;
	        mExternalStorageAvailable = true;
	    }
	    // Media storage available for read
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	    	mExternalStorageWriteable = false;
	    	mExternalStorageAvailable = false;
	    }
	}
	
	/**
	 * Overwrites the file under the app-specific external directory because append is false;
	 * failures are logged only.
	 */
	public void saveToExternalStorage(Context context, String baseDir, String path, byte[] bytes){
		File file = new File(context.getExternalFilesDir(null),path);
		OutputStream output;
		try {
			output = new FileOutputStream(file, false);
			output.write(bytes);
			output.close();
		} catch (IOException e) {
			Log.d(TAG, "Exception when saving to file " + path + ":" + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	public void savePictureToExternalStorage(String serverKey, Bitmap image) throws IOException {
		// Both flags must be true, otherwise an unchecked RuntimeException is thrown rather than
		// the declared IOException.
		if (!(mExternalStorageAvailable && mExternalStorageWriteable)) {
			Log.d("MEDIA NOT AVAILABLE", "");
			throw new RuntimeException("The sdcard is not available");
		}
		File path = Environment
			                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, serverKey);
        // Creates the Pictures directory if absent so the stream can be opened.
        path.mkdirs();
		OutputStream output;
		try {
			output = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 50, output);
			output.flush();
			output.close();
		} catch (IOException e) {
			Log.d(TAG, "Exception when saving to file " + serverKey + ":" + e.getMessage());
			e.printStackTrace();
			// Rethrown after logging so callers learn the picture was not saved.
			throw e;
		}
		
	}

	public File getImageStorageDir(Context context) {
		// Get the app's private files directory, external if mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalFilesDir(null) : context.getFilesDir();
	}
	
	public boolean isExternalStorageAvailable() {
		return mExternalStorageAvailable;
	}
	
	public boolean isExternalStorageAvailableWriteable() {
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	public String getWritableDir(Context context) {
		String dataDir;
		if (isExternalStorageAvailableWriteable())
		{
			// getExternalFilesDir can return null even when media is mounted, so this falls back
			// to internal storage.
			if (context.getExternalFilesDir(null) != null) {
				isUsingExternalStorage = true;
				dataDir = context.getExternalFilesDir(null).getAbsolutePath();
			}
			else
				dataDir = context.getFilesDir().getAbsolutePath();
		}
		else
		{
			dataDir = context.getFilesDir().getAbsolutePath();
		}
		return dataDir;
	}
	
	public void startWatchingExternalStorage(Context context) {
	    mExternalStorageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            refreshExternalStorageState();
	        }
	    };
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
	    // Media broadcasts carry a file URI for the mount point, so the filter must accept the
	    // "file" scheme to match them.
	    filter.addDataScheme("file");
	    context.registerReceiver(mExternalStorageReceiver, filter);
	    // Catches any change that happened before the receiver was registered.
	    refreshExternalStorageState();
	}

	public void stopWatchingExternalStorage(Context context) {
	    // Unregisters the receiver created by startWatchingExternalStorage, so that call must come
	    // first.
	    context.unregisterReceiver(mExternalStorageReceiver);
	}
	
	@SuppressLint("NewApi")
	public long getFreeSpace(Context context) {
		long freeBytes;
		File dir;
		if (isExternalStorageAvailable() && isUsingExternalStorage)
			dir = context.getExternalFilesDir(null);
		else
			dir = context.getFilesDir();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			freeBytes = dir.getUsableSpace();
		}
		else {
			StatFs stat = new StatFs(dir.getPath());
			// The cast to long happens before multiplying to avoid int overflow: 4096-byte blocks
			// times 1,000,000 blocks gives 4,096,000,000, beyond the int maximum.
			freeBytes=(long)stat.getBlockSize()*stat.getAvailableBlocks();
		}
		return freeBytes;
	}
	
	
}
