/*
 * Robolectric tests of the video list screen. setUp saves a temporary folder as the storage path
 * and fills it with two videos of known size and time, plus a .nomedia file and a subfolder.
 * launch sets the stub licence answer, starts the manifest's launcher activity and drains the main
 * looper. The row, dialog and press helpers drive views and dialogs, idling after each action so
 * posted work finishes before the asserts. deletedMediaRows reads the MediaStore deletes that the
 * shadow content resolver recorded.
 */
package com.velnono.apps.secretcamcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.a.a.e;
import com.velnono.apps.secretcamcorder.pro.R;
import com.velnono.apps.util.FileUtils;
import com.velnono.apps.util.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListVideoActivityTest {

    /**
     * Each test gets a fresh empty folder as storage, removed afterwards, so files deleted in one
     * test never affect another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ListVideoActivity activity;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        // Background work of AsyncTasks runs on the calling thread, so listing the folder
        // completes inside setup() and idle() instead of on a thread the test would have to wait
        // for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No MediaStore here: deletes are only recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // commit() writes synchronously, so the path is stored before the activity reads the
        // setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PrefUtils.KEY_STORAGE_PATH, storage.getRoot().getPath()).commit();
        // older is the larger file with the earlier time (1e12 ms) and newer the smaller with the
        // later time (1.1e12 ms), so only ordering by time puts newer first.
        older = video("older.mp4", 1500, 1_000_000_000_000L);
        newer = video("newer.mp4", 300, 1_100_000_000_000L);
        // Neither entry is a video; listsVideosNewestFirst expects a count of 2, so the listing
        // must leave both out.
        new File(storage.getRoot(), ".nomedia").createNewFile();
        new File(storage.getRoot(), "folder").mkdir();
    }

    private File video(String name, int size, long time) throws Exception {
        File file = new File(storage.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Set after writing, because the write itself moves the modification time to now.
        file.setLastModified(time);
        return file;
    }

    /** The paths whose MediaStore video rows the screen asked to delete. */
    private List<String> deletedMediaRows() {
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.DeleteStatement delete
                : shadowOf(context.getContentResolver()).getDeleteStatements()) {
            // Every recorded delete must target the external video table with a DATA equality
            // clause, so its first selection argument is the file path.
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, delete.getUri());
            assertEquals(MediaStore.Video.Media.DATA + "=?", delete.getWhere());
            paths.add(delete.getSelectionArgs()[0]);
        }
        return paths;
    }

    /** Starts the screen as the launcher does, behind the licence check unless licensed is false. */
    private void launch(boolean licensed) {
        // Set before the activity is built, because the licence is checked while the screen
        // starts.
        e.setLicensedForTest(licensed);
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(ListVideoActivity.class, start)
                .setup().get();
        idle();
        // Also pins the manifest: ListVideoActivity must be the launcher activity.
        assertEquals(ListVideoActivity.class.getName(), start.getComponent().getClassName());
    }

    private static void idle() {
        // Runs all pending main-looper messages, such as work posted through runOnUiThread or by
        // dialog clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.list_videos);
    }

    private View row(int position) {
        ListView list = list();
        // A null convertView makes the adapter build a fresh row on each call, so the returned
        // view is not the one attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog latestDialog() {
        // The most recently shown dialog in this test, whether or not it is still showing.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    private void longPressItem(int position, int option) {
        row(position).performLongClick();
        // Picks an entry of the long-press options dialog; these tests use 0 for open, 1 for share
        // and 2 for delete.
        shadowOf(latestDialog()).clickOnItem(option);
        idle();
    }

    @Test
    public void unlicensedStartIsRefusedAndLicensedStartStays() {
        launch(false);
        assertEquals(context.getString(R.string.not_licensed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Cleared so that the licensed launch's no-toast check is not tripped by the toast from
        // the refused launch.
        ShadowToast.reset();
        launch(true);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listsVideosNewestFirst() {
        launch(true);
        TextView path = activity.findViewById(R.id.path_to_storage);
        assertEquals(storage.getRoot().getPath(), path.getText().toString());
        ListAdapter adapter = list().getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(newer, adapter.getItem(0));
        assertEquals(older, adapter.getItem(1));

        View row = row(1);
        assertEquals(older.getName(), ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        // SI units: 1500 bytes gives one division by 1000, so "1.5 kB".
        assertEquals(FileUtils.formatSize(1500, true),
                ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(older.lastModified())),
                ((TextView) row.findViewById(R.id.file_time)).getText().toString());
        ImageView preview = row.findViewById(R.id.preview);
        // The preview is filled asynchronously, so this polls up to 100 times, 50 ms apart (about
        // 5 s), idling each round so a posted result can run.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        // The test expects the corrupt-video image for these zero-filled files.
        assertEquals(R.drawable.video_corrupt, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutStorageTheDialogShowsAndCancelClosesTheScreen() {
        // With no saved path and storage removed, PrefUtils.getStoragePath returns null, which is
        // the case that brings up the no-storage dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch(true);
        assertEquals(context.getString(R.string.no_storage), shadowOf(latestDialog()).getMessage());
        assertFalse(activity.isFinishing());
        // The dialog's one button is the negative one and cancels the dialog, and the cancel
        // listener is what finishes the screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapAndOpenOptionViewTheVideo() {
        launch(true);
        row(0).performClick();
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tapped.getAction());
        assertEquals("file://" + newer.getAbsolutePath(), tapped.getDataString());
        assertEquals("video/*", tapped.getType());

        longPressItem(1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("file://" + older.getAbsolutePath(), opened.getDataString());
    }

    @Test
    public void openWithNoPlayerShowsTheError() {
        launch(true);
        // Makes startActivity throw when no activity resolves the intent, and none is registered
        // here, so the screen must catch that and show error_open_mp4.
        shadowOf(activity.getApplication()).checkActivities(true);
        row(0).performClick();
        assertEquals(context.getString(R.string.error_open_mp4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOptionOpensAChooser() {
        launch(true);
        longPressItem(0, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals("file://" + newer.getAbsolutePath(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Only checks that some text accompanies the shared video, not its wording.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void deleteOptionDeletesAfterConfirming() {
        launch(true);
        longPressItem(0, 2);
        // The delete option only asks for confirmation; the file stays until the positive button
        // is pressed.
        assertTrue(newer.exists());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        // One MediaStore row delete per removed file, keyed by its absolute path.
        assertEquals(Arrays.asList(newer.getAbsolutePath()), deletedMediaRows());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(older, list().getAdapter().getItem(0));
    }

    @Test
    public void deleteButtonDeletesCheckedVideosAfterConfirming() {
        launch(true);
        View delete = activity.findViewById(R.id.btn_delete);
        delete.performClick();
        // With nothing checked, the button gives a toast and opens no dialog.
        assertEquals(context.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.checkbox).performClick();
        row(1).findViewById(R.id.checkbox).performClick();
        delete.performClick();
        // The negative button cancels: no file is removed and no MediaStore delete is recorded.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists() && older.exists() && deletedMediaRows().isEmpty());

        delete.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists() || older.exists());
        // Deletes follow the list order, newest first.
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), deletedMediaRows());
        assertEquals(0, list().getAdapter().getCount());

        ShadowToast.reset();
        delete.performClick();
        // After the delete the checked set is empty again, so the same toast comes back.
        assertEquals(context.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast());
    }
}
