/*
 * Stand-in for the Play licensing client's checker. No registry serves the real client and
 * nothing here can reach Play, so every check answers "not licensed". Only a test's own call to
 * setLicensedForTest makes it answer "licensed".
 */
package com.google.android.a.a;

import android.content.Context;

public class e {

    private static boolean licensedForTest;

    public e(Context context, m policy, String encodedPublicKey) {
    }

    /** For tests alone: makes every later check answer "licensed" or, again, "not licensed". */
    public static void setLicensedForTest(boolean licensed) {
        licensedForTest = licensed;
    }

    /** Checks the licence and answers the callback. */
    public void a(f callback) {
        if (licensedForTest) {
            callback.allow();
        } else {
            callback.dontAllow();
        }
    }
}
