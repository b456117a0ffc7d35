/*
 * Sets up a license check once and runs it on demand. The constructor reads the device's
 * ANDROID_ID and builds a checker from the context, the package name, that id, the static salt and
 * a key string, keeping the given policy. checkLicense then passes that stored policy to the
 * checker.
 */
package com.velnono.apps.security;

import android.content.Context;
import android.provider.Settings;

import com.google.android.a.a.e;
import com.google.android.a.a.f;
import com.google.android.a.a.m;

public class LicenseChecker {

    private static final byte[] salt = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    private f policy;

    private e checker;

    public LicenseChecker(Context context, f policy) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.policy = policy;
        checker = new e(context,
                new m(context, new com.google.android.a.a.a_2(salt, context
                        .getPackageName(), android_id)),
                "YOUR_BASE64_PUBLIC_KEY");
    }

    public void checkLicense() {
        checker.a(policy);
    }
}
