package com.dravavik.commons.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The folder at the given path below external storage, created if it does not exist yet.
     */
    public static File getExternalDir(String relativePath) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        // mkdirs returns false both when the folder already exists and when it cannot be made;
        // either way the File is returned.
        dir.mkdirs();
        return dir;
    }
}
