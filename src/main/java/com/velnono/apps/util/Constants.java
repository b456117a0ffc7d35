/*
 * Holds a single build-wide switch, a debug flag that is off.
 */
package com.velnono.apps.util;

public class Constants {

    public static final boolean DEBUG = false;
}
