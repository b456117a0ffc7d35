package com.velnono.apps.secretcamcorder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.a.a.f;
import com.velnono.apps.secretcamcorder.pro.R;
import com.velnono.apps.security.LicenseChecker;

/**
 * Checks the licence when a screen starts; without one it tells the user and closes the screen.
 */
public class BaseActivity extends Activity implements f {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LicenseChecker(this, this).checkLicense();
    }

    @Override
    public void allow() {
    }

    /** The licensing client may answer on another thread, so the answer is shown on the UI thread. */
    @Override
    public void dontAllow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, getString(R.string.not_licensed),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
