/*
 * Stand-in for the Play licensing client's callback interface.
 */
package com.google.android.a.a;

public interface f {

    /** The app is licensed. */
    void allow();

    /** The app is not licensed. */
    void dontAllow();
}
