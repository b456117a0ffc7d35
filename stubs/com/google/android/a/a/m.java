/*
 * Stand-in for the Play licensing client's policy; it keeps nothing, since the stand-in checker
 * never asks it.
 */
package com.google.android.a.a;

import android.content.Context;

public class m {

    public m(Context context, a_2 obfuscator) {
    }
}
