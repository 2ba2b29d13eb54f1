/*
 * Lets a subclass choose a folder on external storage by browsing a list, or a file through the
 * system picker, and reports every outcome through overridable hooks. onCreate calls the
 * subclass's setContentView hook and registers a receiver for storage removal, which onDestroy
 * unregisters. fillList lists the current folder in android:id/list, using the filter that
 * setFileFilter last built, and tapping a folder opens it and lists it again. showFileChooser
 * starts the system picker, and onActivityResult turns its answer into onFileSelect,
 * onFileSelectCancel or onFileError.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.pelmezo.alert.service.FileFilterFactory;

/**
 * Base for choosing a file from external storage: either by browsing folders in this screen's
 * list (android:id/list), or by asking the system picker for a file.
 */
public abstract class SimpleFileChooserActivity extends Activity {

    /**
     * Marks the picker request, so onActivityResult can ignore results meant for other requests.
     */
    private static final int REQUEST_CODE = 6383;

    /**
     * Applied only to files; folders are listed by their own filter in fillList.
     */
    private FileFilter fileFilter;

    /**
     * The folder being shown, which is also the selection.
     */
    private File currentDir = Environment.getExternalStorageDirectory();

    /**
     * Any removal or unmounting of storage reaches onFileDisconnect, because a folder being
     * browsed may have just disappeared.
     */
    private final BroadcastReceiver storageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFileDisconnect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument hook declared below, not Activity's own method; the subclass must set a
        // layout holding android:id/list there before fillList runs.
        setContentView();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI of the mount point, and an IntentFilter with no data
        // scheme only matches intents that have no data, so without this line the receiver would
        // never fire.
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        registerReceiver(storageListener, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(storageListener);
        super.onDestroy();
    }

    protected void setFileFilter(Pattern pattern) {
        fileFilter = FileFilterFactory.createFileFilter(pattern);
    }

    /**
     * Lists the sub-folders and the matching files of the current folder; a tapped folder is
     * opened and becomes the selection.
     */
    protected void fillList() {
        // Takes sub-folders only, and skips any whose name starts with the hidden prefix.
        File[] folders = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.getName().startsWith(FileFilterFactory.HIDDEN_PREFIX);
            }
        });
        // listFiles gives null when currentDir cannot be listed, for example after storage is
        // unmounted, which is why both arrays are checked before use.
        File[] files = currentDir.listFiles(fileFilter);
        final List<File> entries = new ArrayList<File>();
        if (folders != null) {
            entries.addAll(Arrays.asList(folders));
        }
        if (files != null) {
            entries.addAll(Arrays.asList(files));
        }
        List<String> names = new ArrayList<String>();
        for (File entry : entries) {
            // Folders get a trailing slash, so "Music" shows as "Music/" while "song.mp3" stays as
            // it is.
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // A new listener is set on every fill, and it reads the captured entries list, whose order
        // matches the names list: folders first, then files.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                // Tapping a file does nothing, so the selection stays the folder.
                if (entry.isDirectory()) {
                    currentDir = entry;
                    fillList();
                }
            }
        });
        if (entries.isEmpty()) {
            displayEmpty();
        } else {
            hideEmpty();
        }
        // Only matching files count here: a folder that holds sub-folders but no matching file
        // goes to handleHasNoMusicFiles.
        if (files != null && files.length > 0) {
            handleHasMusicFiles();
        } else {
            handleHasNoMusicFiles();
        }
    }

    protected File getSelectedFile() {
        return currentDir;
    }

    /**
     * Asks the system picker for a file of the mime type; the answer comes to onFileSelect,
     * onFileSelectCancel or onFileError.
     */
    protected void showFileChooser(String title, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // A RuntimeException, such as an ActivityNotFoundException when no app can handle the
            // request, goes to onFileError instead of crashing the screen.
            startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE);
        } catch (RuntimeException e) {
            onFileError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A result other than OK, or one with no URI, counts as a cancel.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            onFileSelectCancel();
            return;
        }
        try {
            // Errors while resolving the URI go to onFileError; a null from toFile is passed on to
            // onFileSelect as it is.
            onFileSelect(toFile(data.getData()));
        } catch (RuntimeException e) {
            onFileError(e);
        }
    }

    /**
     * A file URI gives its path; a content URI the file that the media store has for it.
     */
    private File toFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Try-with-resources closes the cursor on every path; only the media store's DATA column,
        // the file's path, is read.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            // Null when the query returns no cursor or no rows.
            return cursor != null && cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        }
    }

    /**
     * Every hook below does nothing by default; onFileSelect is the only one a subclass has to
     * write.
     */
    protected void setContentView() {
    }

    protected void hideEmpty() {
    }

    protected void displayEmpty() {
    }

    protected void handleHasMusicFiles() {
    }

    protected void handleHasNoMusicFiles() {
    }

    protected abstract void onFileSelect(File file);

    protected void onFileError(Exception e) {
    }

    protected void onFileSelectCancel() {
    }

    protected void onFileDisconnect() {
    }
}
