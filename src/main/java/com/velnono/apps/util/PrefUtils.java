package com.velnono.apps.util;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class PrefUtils {

    public static final String KEY_STORAGE_PATH = "storage_path";

    private static final String DEFAULT_FOLDER = "SecretCamcorder";

    /**
     * Returns the saved storage path; without one, the app's folder on external storage while
     * that storage is mounted; else null.
     */
    public static String getStoragePath(SharedPreferences preferences) {
        String path = preferences.getString(KEY_STORAGE_PATH, null);
        if (path != null) {
            return path;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), DEFAULT_FOLDER)
                    .getAbsolutePath();
        }
        return null;
    }
}
