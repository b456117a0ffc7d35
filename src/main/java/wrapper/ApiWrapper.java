/*
 * Static pass-throughs for a file's modification time and size and for package and application
 * info; each returns what the wrapped call returns, and the package lookup lets
 * NameNotFoundException reach the caller.
 */
package wrapper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Hands each call on to the Android or Java call of the same name.
 */
public class ApiWrapper {

    public static long lastModified(File file) {
        return file.lastModified();
    }

    public static long length(File file) {
        return file.length();
    }

    /**
     * When no installed package has that name, the NameNotFoundException from the package manager
     * propagates unchanged.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }

    public static ApplicationInfo getApplicationInfo(Application app) {
        return app.getApplicationInfo();
    }
}
