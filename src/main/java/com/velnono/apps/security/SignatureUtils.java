/*
 * Static helpers for the app's signing certificate. getAppSignatureHash reads the first signature
 * from the package info and formats its MD5 digest through computeDigest as colon-separated
 * lowercase hex pairs, returning null on any exception. isSignatureValid checks chosen pairs of
 * such a string against expected values, picked by the app's debuggable flag.
 */
package com.velnono.apps.security;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

import wrapper.ApiWrapper;

public class SignatureUtils {

    public static String getAppSignatureHash(Application app) {
        PackageInfo packageInfo;
        try {
            packageInfo = ApiWrapper.getPackageInfo(app.getPackageManager(), app.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return computeDigest(packageInfo.signatures[0].toByteArray(), "MD5");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSignatureValid(Application app, String sha1) {
        ApplicationInfo ai = ApiWrapper.getApplicationInfo(app);
        boolean valid = false;
        // Debuggable builds are checked against the debug certificate, others against the release one.
        if ((ai.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Indexes 3 and 8 need at least nine colon groups; a shorter string throws
            // ArrayIndexOutOfBoundsException, and the release branch also reads index 10 and so
            // needs eleven.
            String[] items = sha1.split(":");
            if (items[3].equals("bd") && items[8].equals("67"))
                valid = true;
        } else {
            String[] items = sha1.split(":");
            if (items[3].equals("71") && items[8].equals("20")
                    && items[10].equals("d7"))
                valid = true;
        }
        return valid;
    }

    /**
     * Masking with 0xFF turns a signed byte into 0 to 255 before formatting: byte -1 becomes 255
     * and prints "ff" rather than "ffffffff", and byte 0x0A prints "a", padded to "0a". A 16-byte
     * MD5 therefore yields 16 pairs and 15 colons, 47 characters in all.
     */
    public static String computeDigest(byte[] data, String algorithm) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(data);
        byte[] digestBytes = messageDigest.digest();

        String str = "";

        for (int i = 0; i < digestBytes.length; i++) {
            // separate groups of two chars with ':':
            if (i != 0)
                str += ":";

            // convert bytes to hex:
            String hexVal = Integer.toHexString(digestBytes[i] & 0xFF);
            if (hexVal.length() == 1) {
                // need leading zero in these cases:
                str += "0";
            }

            str += hexVal;
        }

        return str;
    }
}
