package co.torvalor.gallery3d.startup;

import android.content.Context;

import com.galdador.android.lifeimage.App;

/**
 * Creates the gallery's media list when the application starts, so it follows media store changes
 * from then on.
 */
public class GalleryBootstrap {
    public static void start(Context context) {
        App.galleryAppHook.getGalleryItems();
    }
}
