/*
 * Tests SignatureUtils. computeDigest is checked to give lowercase hex pairs joined by colons and
 * to throw NoSuchAlgorithmException for an unknown algorithm. getAppSignatureHash is checked to
 * give the MD5 of the package's first signature, or null when there is none. isSignatureValid is
 * checked to accept only the expected hash that matches the app's debuggable flag.
 */
package com.velnono.apps.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.NoSuchAlgorithmException;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {

    /**
     * The hashes isSignatureValid is expected to accept for a debuggable app and for a
     * non-debuggable app respectively.
     */
    private static final String DEBUG_HASH = "00:00:00:bd:00:00:00:00:67:00:00";
    private static final String RELEASE_HASH = "00:00:00:71:00:00:00:00:20:00:d7";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void computeDigestGivesColonSeparatedLowercaseHex() throws Exception {
        // MD5 yields 16 bytes, so 16 two-digit lowercase pairs separated by 15 colons.
        assertEquals("90:01:50:98:3c:d2:4f:b0:d6:96:3f:7d:28:e1:7f:72",
                SignatureUtils.computeDigest("abc".getBytes("UTF-8"), "MD5"));
    }

    @Test(expected = NoSuchAlgorithmException.class)
    public void computeDigestRefusesAnUnknownAlgorithm() throws Exception {
        SignatureUtils.computeDigest(new byte[1], "NO-SUCH-DIGEST");
    }

    @Test
    public void appSignatureHashIsTheMd5OfTheFirstCertificateOrNull() {
        // Edits the info the shadow package manager hands out, so the signatures set below are
        // what SignatureUtils reads.
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[0];
        assertNull(SignatureUtils.getAppSignatureHash(app));

        // Only the first signature counts: the expected value is the MD5 of its bytes 01 02, and
        // the second signature changes nothing.
        info.signatures = new Signature[]{new Signature("0102"), new Signature("0304")};
        assertEquals("0c:b9:88:d0:42:a7:f2:8d:d5:fe:2b:55:b3:f5:ac:7a",
                SignatureUtils.getAppSignatureHash(app));
    }

    @Test
    public void debuggableAppsTakeTheDebugCertificateOthersTheRelease() {
        // Toggles the flag on the application's own ApplicationInfo, the one SignatureUtils reads
        // through the app.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(SignatureUtils.isSignatureValid(app, DEBUG_HASH));
        assertFalse(SignatureUtils.isSignatureValid(app, RELEASE_HASH));

        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(SignatureUtils.isSignatureValid(app, RELEASE_HASH));
        assertFalse(SignatureUtils.isSignatureValid(app, DEBUG_HASH));
    }
}
