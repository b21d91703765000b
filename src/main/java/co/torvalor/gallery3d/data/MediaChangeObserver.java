package co.torvalor.gallery3d.data;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Marks the gallery's media list out of date when the media store changes.
 */
class MediaChangeObserver extends ContentObserver {
    private final GalleryItems items;

    MediaChangeObserver(GalleryItems items, Handler handler) {
        super(handler);
        this.items = items;
    }

    @Override
    public void onChange(boolean selfChange) {
        items.stale = true;
    }
}
