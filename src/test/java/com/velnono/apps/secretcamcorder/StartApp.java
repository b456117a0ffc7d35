/*
 * If the storage system property is given, it is saved as the storage path before launch. The
 * launch intent's class name is resolved by reflection and built through Robolectric. The main
 * looper is then pumped for about a second. After that it prints the latest toast, a dialog that
 * is still showing, and either a note that the screen closed or a text walk of its view tree.
 */
package com.velnono.apps.secretcamcorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.apps.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test: launches the manifest's launcher activity under Robolectric as
 * Android would and prints what the screen shows. Run it with
 * mvn test -Dtest=StartApp -Dstorage=FOLDER (storage: the folder to list, saved as the setting).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without the property no path is saved, so PrefUtils falls back to the app folder on
        // mounted external storage, or to null.
        String storage = System.getProperty("storage");
        if (storage != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PrefUtils.KEY_STORAGE_PATH, storage).commit();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starts whatever activity the manifest names as launcher; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Twenty rounds of 50 ms give background loading about a second to post its results; each
        // idle then runs them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Started " + launch.getComponent().getClassName());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // isShowing skips a dialog that was already dismissed or cancelled.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        if (activity.isFinishing()) {
            System.out.println("The screen closed.");
        } else {
            print(activity.getWindow().getDecorView(), "");
        }
    }

    /**
     * Non-empty TextViews, including subclasses such as buttons, print their text. A ListView
     * prints each row by building it from its adapter, so rows that are not laid out still appear.
     * Other ViewGroups recurse at the same indent, and all other views print nothing. ListView is
     * tested before ViewGroup because it is one.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            if (((TextView) view).length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
