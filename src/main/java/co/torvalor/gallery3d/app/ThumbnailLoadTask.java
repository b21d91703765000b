package co.torvalor.gallery3d.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import co.torvalor.gallery3d.data.GalleryAlbum;
import co.torvalor.gallery3d.data.GalleryEntry;

/**
 * Runs twice: on a worker it loads the thumbnail and posts itself to the view; on the UI thread
 * it shows the thumbnail, unless the view has been reused for another entry meanwhile.
 */
class ThumbnailLoadTask implements Runnable {
    private final ImageView view;
    private final GalleryEntry entry;
    private final GalleryAlbum album;
    private boolean loaded = false;
    private Bitmap bitmap;

    ThumbnailLoadTask(ImageView view, GalleryEntry entry, GalleryAlbum album) {
        this.view = view;
        this.entry = entry;
        this.album = album;
    }

    @Override
    public void run() {
        if (!loaded) {
            bitmap = album.getThumbnail(entry);
            loaded = true;
            view.post(this);
        } else if (view.getTag() == entry) {
            view.setImageBitmap(bitmap);
        }
    }
}
