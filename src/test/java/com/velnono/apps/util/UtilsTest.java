/*
 * Checks FileUtils.formatSize in both unit systems, and PrefUtils.getStoragePath for a saved path,
 * for mounted storage and for removed storage.
 */
package com.velnono.apps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatSizeStepsUnitsInThousandsOrInKibibytes() {
        // Values below the unit print as raw bytes: 999 < 1000.
        assertEquals("999 B", FileUtils.formatSize(999, true));
        assertEquals("1.0 kB", FileUtils.formatSize(1000, true));
        // 1,500,000 / 1000 / 1000 = 1.5 after two steps, so the prefix is 'M'.
        assertEquals("1.5 MB", FileUtils.formatSize(1_500_000, true));
        assertEquals("2.0 GB", FileUtils.formatSize(2_000_000_000L, true));
        // 1000 < 1024, so in binary mode it still prints as bytes.
        assertEquals("1000 B", FileUtils.formatSize(1000, false));
        // 1536 / 1024 = 1.5 after one step, so 'K' plus the binary 'i'.
        assertEquals("1.5 KiB", FileUtils.formatSize(1536, false));
        assertEquals("1.0 GiB", FileUtils.formatSize(1L << 30, false));
    }

    @Test
    public void storagePathIsTheSavedOneElseTheAppFolderWhileMountedElseNull() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Fresh preferences hold no saved path, so the fallback cases come first; the saved path
        // is set last because it overrides the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the parent is checked, not the folder's name.
        assertEquals(Environment.getExternalStorageDirectory(),
                new File(PrefUtils.getStoragePath(preferences)).getParentFile());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(PrefUtils.getStoragePath(preferences));

        preferences.edit().putString(PrefUtils.KEY_STORAGE_PATH, "/saved/videos").commit();
        assertEquals("/saved/videos", PrefUtils.getStoragePath(preferences));
    }
}
