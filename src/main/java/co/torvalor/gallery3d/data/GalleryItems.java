/*
 * Builds the media list from the image and video tables. initialize registers one
 * MediaChangeObserver on both tables and their descendants, and the observer sets stale on any
 * change. getEntries rebuilds the list on its next call. Without initialize, the list is queried
 * only once.
 */
package co.torvalor.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import co.torvalor.gallery3d.app.GalleryAppHook;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos of the media store, newest first, pictures before videos. The list is
 * queried on first use and again after the media store reports a change.
 */
public class GalleryItems {
    private final GalleryAppHook hook;
    private List<GalleryEntry> entries;
    /**
     * This is volatile because the observer writes it outside the lock. It starts true so the
     * first getEntries queries.
     */
    volatile boolean stale = true;

    public GalleryItems(GalleryAppHook hook) {
        this.hook = hook;
    }

    public void initialize() {
        ContentResolver resolver = hook.getContentResolver();
        MediaChangeObserver observer = new MediaChangeObserver(this, new Handler(hook.getMainLooper()));
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public synchronized List<GalleryEntry> getEntries() {
        if (stale || entries == null) {
            // stale is cleared before the queries, so a change reported during them marks the list
            // stale again.
            stale = false;
            // The rebuild fills a new list, so a list returned earlier is not altered.
            entries = new ArrayList<GalleryEntry>();
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
            // Images are queried before videos, which puts all pictures before all videos.
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        return entries;
    }

    private void query(Uri table, boolean video) {
        String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
        Cursor cursor = hook.getContentResolver().query(table, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        // A null cursor adds nothing for that table.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            entries.add(new GalleryEntry(ContentUris.withAppendedId(table, cursor.getLong(0)), cursor.getString(1), cursor.getString(2), video));
        }
        cursor.close();
    }
}
