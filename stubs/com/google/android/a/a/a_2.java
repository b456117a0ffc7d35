/*
 * Stand-in for the Play licensing client's obfuscator; it keeps nothing, since the stand-in
 * policy stores no response.
 */
package com.google.android.a.a;

public class a_2 {

    public a_2(byte[] salt, String applicationId, String deviceId) {
    }
}
