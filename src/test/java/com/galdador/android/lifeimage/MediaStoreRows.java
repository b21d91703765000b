/*
 * Keeps an in-memory media store, answering ContentResolver calls made to the media authority. Two
 * lists run in parallel: index r holds a stored row and the URI path it was inserted under. insert
 * copies the values, numbers the row and derives the display name and date from _data. query
 * filters by that path, optionally by one id and one equality selection, then projects the asked
 * columns into a MatrixCursor. delete and update change nothing and return 0.
 */
package com.galdador.android.lifeimage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * Device state for tests: the media store ("media" authority) holding the rows the test inserts
 * with the ContentResolver (each needs _data; a photo's may give its latitude and longitude).
 * Queries answer a table (images or video) or one row by its content uri, with a "column=?"
 * selection at most.
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * Default projection used when a query passes null.
     */
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE};
    /**
     * Same index as rows: the URI path, such as the images or video table, that each row was
     * inserted under.
     */
    private final List<String> tables = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers the media store in the host; call before the app queries it. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        // Ids are 1-based and follow insertion order; since rows are never removed, the row at
        // index r always has _ID r + 1.
        row.put(MediaStore.MediaColumns._ID, (long) rows.size() + 1);
        // Everything after the last slash: ".../DCIM/Camera/IMG_1.jpg" gives "IMG_1.jpg"; with no
        // slash, lastIndexOf returns -1 and the whole string is kept.
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, data.substring(data.lastIndexOf('/') + 1));
        // lastModified is in milliseconds and returns 0 for a missing file, so such a row gets
        // DATE_MODIFIED 0; stored in seconds.
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, new File(data).lastModified() / 1000);
        tables.add(uri.getPath());
        rows.add(row);
        // After the add, the size equals the _ID just stored, so the returned URI points at this
        // row.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : COLUMNS;
        String last = uri.getLastPathSegment();
        // A numeric last segment marks a single-row URI: ".../images/media/3" becomes table
        // ".../images/media" with id 3.
        boolean one = last != null && last.matches("\\d+");
        String table = one ? uri.getPath().substring(0, uri.getPath().lastIndexOf('/')) : uri.getPath();
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int r = 0; r < rows.size(); r++) {
            ContentValues row = rows.get(r);
            // The table path must match exactly, so image and video rows never answer each other's
            // queries.
            boolean match = table.equals(tables.get(r)) && (!one || row.getAsLong(MediaStore.MediaColumns._ID) == Long.parseLong(last));
            if (match && selection != null) {
                // A selection like "_data=?" becomes the column name "_data", and only args[0] is
                // compared with that column's string value.
                match = args[0].equals(row.getAsString(selection.replace("=?", "").trim()));
            }
            if (match) {
                Object[] out = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Columns a row lacks come out as null.
                    out[i] = row.get(columns[i]);
                }
                cursor.addRow(out);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
