/*
 * Creates uniquely named JPEG files in an image folder on external storage. createImageFile builds
 * a prefix from the current day and time, asks getImageDirectory for the folder, and returns null
 * instead of a file when that folder is null, which happens whenever external storage is not
 * mounted read/write.
 */
package com.solvador.time.image;

import android.os.Environment;
import android.util.Log;

import com.dravavik.commons.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFileUtils {
	
	public static File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
	    String title = "jpg-" + timeStamp + "_";
	    File storageDir = PhotoFileUtils.getImageDirectory();
	    File image = null;
	    if (storageDir == null) {
	    	return null;
	    } else {
	    	// createTempFile adds its own unique characters between the prefix and ".jpg", so two
	    	// calls within the same second still give distinct files.
	    	image = File.createTempFile(
	    		    title,  /* prefix */
	    		    ".jpg",         /* suffix */
	    		    storageDir      /* directory */
	    		);
	    }
	    return image;
	}

	public static File getImageDirectory() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = StorageUtils.getExternalDir("myTime/img");
				
		} else {
	    	Log.v("", "External storage is not mounted READ/WRITE.");
		}
	    return storageDir;
	}
	
}
