/*
 * Supplies the gallery library, through GalleryAppHook, with app-wide services. Each gallery
 * object is built on its first request and kept in a static App field, so later calls from
 * anywhere get the same instance. Context, looper, content resolver and resources all come from
 * App.instance, which must be set before any of these methods run.
 */
package com.galdador.android.lifeimage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import co.torvalor.gallery3d.app.GalleryAppHook;

import java.io.File;

class AppServices implements GalleryAppHook {

    @Override
    public co.torvalor.gallery3d.data.GalleryItems getGalleryItems() {
        // initialize runs once, right after construction and before the instance is handed out.
        if (App.galleryItems == null) {
            App.galleryItems = new co.torvalor.gallery3d.data.GalleryItems(this);
            App.galleryItems.initialize();
        }
        return App.galleryItems;
    }

    @Override
    public co.torvalor.gallery3d.data.GalleryAlbum getGalleryAlbum() {
        if (App.galleryAlbum == null) {
            App.galleryAlbum = new co.torvalor.gallery3d.data.GalleryAlbum(getContext());
        }
        return App.galleryAlbum;
    }

    @Override
    public co.torvalor.gallery3d.data.GalleryRegistry getGalleryRegistry() {
        if (App.galleryRegistry == null) {
            File cacheDir = new File(App.instance.getExternalCacheDir(), "download");
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
            // mkdirs can fail without throwing, so this second check turns that failure into a
            // RuntimeException, and the registry is not built.
            if (!cacheDir.isDirectory()) {
                throw new RuntimeException("fail to create: " + cacheDir.getAbsolutePath());
            }
            // The 64L makes the product a long: 64 × 1024 × 1024 = 67,108,864.
            App.galleryRegistry = new co.torvalor.gallery3d.data.GalleryRegistry(this, cacheDir,
                    64L * 1024 * 1024);
        }
        return App.galleryRegistry;
    }

    @Override
    public co.torvalor.gallery3d.ui.GalleryView getGalleryView() {
        if (App.galleryView == null) {
            App.galleryView = new co.torvalor.gallery3d.ui.GalleryView();
        }
        return App.galleryView;
    }

    @Override
    public Context getContext() {
        return App.instance;
    }

    @Override
    public Looper getMainLooper() {
        return App.instance.getMainLooper();
    }

    @Override
    public ContentResolver getContentResolver() {
        return App.instance.getContentResolver();
    }

    @Override
    public Resources getResources() {
        return App.instance.getResources();
    }
}
