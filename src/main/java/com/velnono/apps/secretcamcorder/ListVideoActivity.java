/*
 * Lists the regular files in the configured storage directory as rows showing name, modified time,
 * size, a checkbox and a thumbnail, newest first, and lets the user open, share or delete them.
 * onCreate reads the storage path from the default preferences; with no path it shows a dialog
 * whose cancel finishes the activity, otherwise it builds a VideoListAdapter and wires the Delete
 * button. The adapter scans the directory on an AsyncTask and swaps the result into its list on
 * the main thread. Checkbox clicks record row positions in the adapter's checkedStates, which the
 * Delete button reads before reload() clears them and rescans.
 */
package com.velnono.apps.secretcamcorder;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.velnono.apps.util.Constants;
import com.velnono.apps.util.DialogUtils;
import com.velnono.apps.util.FileUtils;
import com.velnono.apps.util.PrefUtils;
import com.velnono.apps.secretcamcorder.pro.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import wrapper.ApiWrapper;

public class ListVideoActivity extends BaseActivity {

    SharedPreferences preferences;
    VideoListAdapter adapter;
    ListView videoList;

    /**
     * Stays null when no storage path is configured, and in that case adapter and videoList are
     * never assigned.
     */
    String storagePath;
    /**
     * Built once in onCreate and reused for every row thumbnail that getView requests.
     */
    DisplayImageOptions imageOptions;

    /**
     * Configures the shared ImageLoader instance. onCreate calls this only when
     * ImageLoader.getInstance().isInited() returns false. The value passed to diskCacheSize() is
     * 50 * 1024 * 1024 = 52,428,800.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (Constants.DEBUG) {
            config.writeDebugLogs();
        }
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_videos);

        // ImageLoader is a process-wide singleton, so it keeps its configuration across activity
        // instances and is configured here only while it has not been initialised yet.
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(this);
        }
        // Empty URIs and failed loads both show the video_corrupt drawable, and RGB_565 stores 2
        // bytes per pixel instead of the 4 used by ARGB_8888, halving thumbnail memory.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.video_corrupt)
                .showImageOnFail(R.drawable.video_corrupt).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .build();

        TextView pathToStorage = findViewById(R.id.path_to_storage);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        storagePath = PrefUtils.getStoragePath(preferences);
        // With no path nothing else is set up, so the list stays empty and the Delete button gets
        // no click handler.
        if (storagePath == null) {
            DialogUtils
                    .showNoStorageDialog(this, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
        } else {
            pathToStorage.setText(storagePath);
            videoList = findViewById(R.id.list_videos);
            adapter = new VideoListAdapter(storagePath);
            videoList.setAdapter(adapter);

            findViewById(R.id.btn_delete).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // checkedStates holds only checked positions, since unchecking deletes
                            // the key, so size 0 means nothing is selected.
                            if (adapter.checkedStates.size() == 0) {
                                Toast.makeText(ListVideoActivity.this,
                                        getString(R.string.no_item_selected),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        ListVideoActivity.this);
                                builder.setMessage(getString(R.string.title_confirm_delete));
                                builder.setPositiveButton(
                                        getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ContentResolver mediaResolver = getContentResolver();
                                                // SparseBooleanArray keys come back in ascending
                                                // order, so with rows 0 and 2 checked keyAt yields 0
                                                // then 2 and getItem maps each to the file currently
                                                // at that position. The files list does not change
                                                // during this loop, because reload only swaps it
                                                // later in onPostExecute.
                                                for (int i = 0; i < adapter.checkedStates.size(); i++) {
                                                    int index = adapter.checkedStates.keyAt(i);
                                                    File file = (File) adapter.getItem(index);
                                                    // Files that are already gone are skipped entirely,
                                                    // including their media-store row.
                                                    if (file.exists()) {
                                                        file.delete();
                                                        try {
                                                            // Removes the media-store row whose DATA column
                                                            // equals the file's absolute path so other apps stop
                                                            // listing it; an exception here is caught so the
                                                            // remaining selected files are still processed.
                                                            mediaResolver.delete(
                                                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                    MediaStore.Video.Media.DATA
                                                                            + "=?",
                                                                    new String[]{file.getAbsolutePath()});
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // reload() clears the selection and rescans the
                                                // directory, so the rows match what is left on disk.
                                                if (adapter.checkedStates
                                                        .size() > 0) {
                                                    adapter.reload();
                                                }
                                            }

                                        });
                                builder.setNegativeButton(
                                        getString(R.string.cancel), null);
                                builder.create().show();
                            }
                        }
                    });
        }
    }

    /**
     * Holds the scanned files, and every change replaces the list wholesale from an AsyncTask
     * result; the activity's adapter field points to this instance.
     */
    private class VideoListAdapter extends BaseAdapter {

        List<File> files = new ArrayList<File>();
        String directory;
        public ArrayList<Object> selectedItems = new ArrayList<Object>();
        /**
         * Keyed by row position, not by file, so an entry only means something until the list is
         * reloaded.
         */
        public SparseBooleanArray checkedStates = new SparseBooleanArray();

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView fileName;
            public TextView fileSize;
            public TextView fileTime;
            public CheckBox checkBox;
            public ImageView preview;
        }

        /**
         * The list is empty and getCount returns 0 until the scan started here finishes.
         */
        public VideoListAdapter(String directory) {
            super();
            this.directory = directory;
            new AsyncTask<Void, Void, String>() {
                // Filled on the background thread and copied into the adapter's list only in
                // onPostExecute on the main thread, so the list the ListView reads is never
                // touched off the main thread.
                List<File> files = new ArrayList<File>();

                @Override
                protected String doInBackground(Void... params) {
                    File folder = new File(directory);
                    File[] listed = folder.listFiles();
                    // listFiles returns null when the directory is missing or unreadable; the
                    // task-local list then stays empty and onPostExecute still runs, so the
                    // adapter shows no rows.
                    if (listed == null) {
                        return null;
                    }
                    for (File file : listed) {
                        if (file.isFile()) {
                            String fileName = file.getName();
                            // Skips empty names and the .nomedia marker, and directories fall
                            // through, so only regular files directly inside the folder are
                            // listed, whatever their extension.
                            if (TextUtils.isEmpty(fileName)
                                    || fileName.equals(".nomedia"))
                                continue;
                            files.add(file);
                        } else if (file.isDirectory()) {
                            continue;
                        }
                    }
                    Collections.sort(files, new Comparator<File>() {

                        @Override
                        public int compare(File lhs, File rhs) {
                            return compareByDate(lhs, rhs);
                        }

                        // Newest first.
                        public int compareByDate(File lhs, File rhs) {
                            // Negating the ascending comparison reverses it: a file modified at
                            // 2000 against one at 1000 gives compareTo 1, negated to -1, so the
                            // 2000 file sorts first.
                            return -Long.valueOf(ApiWrapper.lastModified(lhs))
                                    .compareTo(Long.valueOf(ApiWrapper.lastModified(rhs)));
                        }
                    });
                    // The result is unused; onFilesLoaded ignores its argument.
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    onFilesLoaded(result);
                }

                protected void onFilesLoaded(String output) {
                    // adapter is already assigned when this runs, because onPostExecute is posted
                    // to the main thread and cannot run until onCreate has returned after setting
                    // the field.
                    VideoListAdapter.this.files.clear();
                    VideoListAdapter.this.files.addAll(files);
                    adapter.notifyDataSetChanged();
                }
            }.execute();

        }

        /**
         * Same scan as the constructor. The selection is cleared first because positions shift
         * after a rescan; a checked position 2 would point at a different file once an earlier
         * file was deleted.
         */
        public void reload() {
            checkedStates.clear();
            new AsyncTask<Void, Void, String>() {
                List<File> files = new ArrayList<File>();

                @Override
                protected String doInBackground(Void... params) {
                    File folder = new File(directory);
                    File[] listed = folder.listFiles();
                    if (listed == null) {
                        return null;
                    }
                    for (File file : listed) {
                        if (file.isFile()) {
                            String fileName = file.getName();
                            if (TextUtils.isEmpty(fileName)
                                    || fileName.equals(".nomedia"))
                                continue;
                            files.add(file);
                        } else if (file.isDirectory()) {
                            continue;
                        }
                    }
                    Collections.sort(files, new Comparator<File>() {

                        @Override
                        public int compare(File lhs, File rhs) {
                            return compareByDate(lhs, rhs);
                        }

                        // Newest first.
                        public int compareByDate(File lhs, File rhs) {
                            return -Long.valueOf(ApiWrapper.lastModified(lhs))
                                    .compareTo(Long.valueOf(ApiWrapper.lastModified(rhs)));
                        }
                    });
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    onFilesLoaded(result);
                }

                protected void onFilesLoaded(String output) {
                    VideoListAdapter.this.files.clear();
                    VideoListAdapter.this.files.addAll(files);
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }

        @Override
        public int getCount() {
            // files is created with the adapter, so the null branch only guards against later
            // reassignment.
            return files != null ? files.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so positions are the only way rows are told apart.
            return 0;
        }

        /**
         * Reuses convertView when the ListView hands one back and inflates a new row otherwise,
         * then rebinds every field, because a recycled row still shows its previous file.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ListVideoActivity.this)
                        .inflate(R.layout.video_item_listview, parent, false);

                holder = new ViewHolder();
                holder.fileName = convertView
                        .findViewById(R.id.file_name);
                holder.fileSize = convertView
                        .findViewById(R.id.file_size);
                holder.fileTime = convertView
                        .findViewById(R.id.file_time);
                holder.preview = convertView.findViewById(R.id.preview);
                holder.checkBox = convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final File file = files.get(position);
            holder.fileName.setText(file.getName());
            final Date date = new Date(ApiWrapper.lastModified(file));
            holder.fileTime.setText(
                    DateFormat
                            .getDateTimeInstance()
                            .format(date));
            holder.fileSize.setText(FileUtils.formatSize(ApiWrapper.length(file),
                    true));
            // A recycled checkbox keeps its old state, so the state is restored from
            // checkedStates; positions without a key read as false.
            holder.checkBox.setChecked(checkedStates.get(position));

            // The listener is replaced on every bind so it captures the row's current position
            // rather than the position the view was first created for.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        checkedStates.put(position, true);
                    } else {
                        checkedStates.delete(position);
                    }
                }
            });

            // Loads through the shared ImageLoader with imageOptions, so a file that cannot be
            // decoded shows video_corrupt.
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(),
                    holder.preview, imageOptions);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openVideo(file);
                }
            });

            // Offers a dialog with options from option_video_item: index 0 opens, 1 shares, and
            // any other index asks for confirmation to delete this one file.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ListVideoActivity.this);
                    builder.setItems(getResources().getStringArray(
                            R.array.option_video_item),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        openVideo(file);
                                    } else if (which == 1) {
                                        shareVideo(file);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ListVideoActivity.this);
                                        builder.setMessage(getString(R.string.title_confirm_delete));
                                        builder.setPositiveButton(
                                                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (file.exists()) {
                                                            file.delete();
                                                            getContentResolver().delete(
                                                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                    MediaStore.Video.Media.DATA
                                                                            + "=?",
                                                                    new String[]{file.getAbsolutePath()});
                                                        }
                                                        // Runs even when the file was already gone, and like
                                                        // the bulk delete it also clears every checked row.
                                                        adapter.reload();
                                                    }
                                                });
                                        builder.setNegativeButton(
                                                getString(R.string.cancel), null);
                                        builder.create().show();
                                    }
                                }
                            });
                    builder.create().show();
                    // Returning true consumes the long press so the row's click listener does not
                    // also open the video.
                    return true;
                }
            });

            return convertView;
        }

        private void shareVideo(File file) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "Download SVR at https://play.google.com/store/apps/details?id=com.velnono.apps.secretcamcorder");
            startActivity(Intent.createChooser(shareIntent, "Share video using"));
        }

        private void openVideo(File file) {
            if (file != null && file.exists()) {
                try {
                    String path = "file://" + file.getAbsolutePath();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(path), "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        String path = "file://" + file.getAbsolutePath();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(path), "video/mp4");
                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(
                                ListVideoActivity.this,
                                getString(R.string.error_open_mp4),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
