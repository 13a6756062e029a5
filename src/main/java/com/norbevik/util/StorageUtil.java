/*
 * Manages the app's files on external storage: timestamp-named JPEG files in the app's own
 * external directory, and a first-launch marker file in a fixed public folder holding one long
 * value. createFileIfNotExists and getPublicRootDir must locate and create the marker before
 * putFirstLaunchDate writes it or getFirstLaunchDate reads it. Storage failures on that path are
 * logged and swallowed rather than thrown. A read failure yields Date(0).
 */
package com.norbevik.util;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {

	public static final String TAG = StorageUtil.class.getSimpleName();

	/**
	 * The name uses local time at one-second precision, so two calls in the same second give the
	 * same name; createNewFile then leaves the existing file in place and that file is returned.
	 */
	public static File getOutputMediaFile(Context context) throws IOException {
		File mediaStorageDir = getFilesDir(context);
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
		mediaFile.createNewFile();
		return mediaFile;
	}
	
	public static File getFileInAppStorage(Context context, String fileName) {
		return new File(getFilesDir(context), fileName);
	}
	
	public static File getFilesDir(Context context) {
		// Passing null asks for the app's own top-level external files directory rather than a
		// typed subdirectory.
		return context.getExternalFilesDir(null);
	}
	
	// an empty (0 bytes) photo file is removed instead of being renamed
	public static boolean renamePhotoOrRemove(File pictureFile, File photoFile) {
		boolean isPhotoTaken = false;
		// length() is 0 both for an empty file and for a missing one, so the true result depends
		// only on the source having bytes.
		if (pictureFile.length() > 0) {
			pictureFile.renameTo(photoFile);
			isPhotoTaken = true;
    	} else {
    		if (pictureFile.exists()) {
            	pictureFile.delete();
            }
    	}
		return isPhotoTaken;
	}
	
	public static Date getFirstLaunchDate(Context context) {
		Date firstLaunchDate = new Date(0);
        File firstLaunchFile = null;
        try {
        	// A freshly created empty marker makes readLong throw EOFException, which is an
        	// IOException, so that call logs and returns the Date(0) default.
        	firstLaunchFile = createFileIfNotExists(getPublicRootDir());
        	if (firstLaunchFile != null) {
        		InputStream inStream = new FileInputStream(firstLaunchFile);
        		DataInputStream is = new DataInputStream(inStream);
        		try {
        			firstLaunchDate = new Date(is.readLong());
        		} finally {
        			is.close();
        		}
        	}
        } catch (IOException e) {
            PLog.e(TAG, "Error reading " + firstLaunchFile, e);
        }
        PLog.d(TAG, "getFirstLaunchDate " + firstLaunchDate);
        return firstLaunchDate;
	}
	
	public static File createFileIfNotExists(File rootDir) throws IOException {
		// Only a read-write mount passes; read-only media also throws here, and both callers catch
		// and log it.
		if (!checkExternalStorage()) {
			throw new IOException("SD card isn't mounted");
		}
		File firstLaunchFile = new File(rootDir, ParkerConstants.FIRST_LAUNCH_FILE_NAME);
		if (!firstLaunchFile.exists()) {
			firstLaunchFile.createNewFile();
		}
		PLog.d(TAG, "createFileIfNotExists " + firstLaunchFile.getAbsolutePath());
		return firstLaunchFile;
	}
	
	public static void putFirstLaunchDate(Context context, Date date) {
		PLog.d(TAG, "putFirstLaunchDate " + date);
		File firstLaunchFile = null;
    	try {
    		firstLaunchFile = createFileIfNotExists(getPublicRootDir());
    		OutputStream outStream = new FileOutputStream(firstLaunchFile);
            DataOutputStream os = new DataOutputStream(outStream);
            // Stores epoch milliseconds as 8 bytes; FileOutputStream truncates the file, so each
            // call replaces the stored date.
            os.writeLong(date.getTime());
            os.close();
    	} catch (IOException e) {
            PLog.e(TAG, "Error writing " + firstLaunchFile, e);
        }   	
    }
	
	public static File getPublicRootDir() {
		File rootDir = new File(Environment.getExternalStorageDirectory(), ParkerConstants.FIRST_LAUNCH_FILE_PATH);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		return rootDir;
	}
	
	public static boolean checkExternalStorage() {
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		// Only MEDIA_MOUNTED yields true; the read-only branch sets availability but still returns
		// false.
		return (mExternalStorageAvailable) && (mExternalStorageWriteable);
	}
}
