package co.torvalor.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import co.torvalor.gallery3d.data.GalleryAlbum;
import co.torvalor.gallery3d.data.GalleryItems;
import co.torvalor.gallery3d.data.GalleryRegistry;
import co.torvalor.gallery3d.ui.GalleryView;

/**
 * The services the gallery picker takes from the application: its media list, thumbnail cache,
 * cache folder, worker pool and the application's context objects.
 */
public interface GalleryAppHook {

    GalleryItems getGalleryItems();

    GalleryAlbum getGalleryAlbum();

    GalleryRegistry getGalleryRegistry();

    GalleryView getGalleryView();

    Context getContext();

    Looper getMainLooper();

    ContentResolver getContentResolver();

    Resources getResources();
}
