/*
 * Stands in for the device's MediaStore (the "media" content provider), which Robolectric lacks.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * One in-memory SQLite table holds every row, with the columns the app reads and writes: _id,
 * _data, _display_name, mime_type, relative_path, is_pending, date_added. The images and video
 * collections show the rows of their MIME type, downloads the rows inserted there. An insert
 * without _data gets a file path under the external storage root (relative_path/_display_name),
 * which openFile opens for writing.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGES = 1, IMAGES_ID = 2, VIDEO = 3, VIDEO_ID = 4,
            DOWNLOADS = 5, DOWNLOADS_ID = 6, FILES = 7, FILES_ID = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGES_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "*/downloads", DOWNLOADS);
        MATCHER.addURI("media", "*/downloads/#", DOWNLOADS_ID);
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/file/#", FILES_ID);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, relative_path TEXT,"
                + " is_pending INTEGER DEFAULT 0, date_added INTEGER, is_download INTEGER DEFAULT 0)");
        return true;
    }

    /** The rows a URI names, as a WHERE clause added to the caller's selection. */
    private String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        String w;
        switch (match) {
            case IMAGES: case IMAGES_ID: w = "mime_type LIKE 'image/%'"; break;
            case VIDEO: case VIDEO_ID: w = "mime_type LIKE 'video/%'"; break;
            case DOWNLOADS: case DOWNLOADS_ID: w = "is_download = 1"; break;
            case FILES: case FILES_ID: w = "1"; break;
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (match % 2 == 0) {
            w += " AND _id = " + ContentUris.parseId(uri);
        }
        if (selection != null && !selection.isEmpty()) {
            w += " AND (" + selection + ")";
        }
        return w;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Rows with is_pending = 1 are returned here like any other row, whereas the real
        // MediaStore leaves pending items out of queries unless the caller asks for them.
        return mDb.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues v = new ContentValues(values);
        if (match == DOWNLOADS) {
            v.put("is_download", 1);
        }
        if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        if (v.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String dir = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (dir == null) {
                dir = match == DOWNLOADS ? Environment.DIRECTORY_DOWNLOADS
                        : match == VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            }
            File file = new File(new File(Environment.getExternalStorageDirectory(), dir),
                    v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // Any values are stored as given, with no check that mime_type fits the collection,
        // whereas the real MediaStore throws IllegalArgumentException, for example when a video
        // type is inserted under images. Such a row is still stored but is not returned through
        // the collection it was inserted into.
        long id = mDb.insert("files", null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Opens the file of one row (by its _data), making its folder first. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        String path;
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            path = c.getString(0);
        } finally {
            c.close();
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
