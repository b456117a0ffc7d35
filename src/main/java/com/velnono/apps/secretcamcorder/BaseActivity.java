package com.velnono.apps.secretcamcorder;

import android.app.Activity;

public class BaseActivity extends Activity {
}
