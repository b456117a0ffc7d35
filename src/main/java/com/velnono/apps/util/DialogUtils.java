package com.velnono.apps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velnono.apps.secretcamcorder.pro.R;

public class DialogUtils {

    /**
     * Tells that no storage is available. Its one button and Back both cancel the dialog, so
     * cancelListener runs either way.
     */
    public static void showNoStorageDialog(Activity activity,
                                           DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.no_storage));
        builder.setOnCancelListener(cancelListener);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
