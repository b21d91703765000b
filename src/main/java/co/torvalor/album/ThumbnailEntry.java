/*
 * Pairs a file path with a bitmap; DataCache.getThumbnailEntry returns one.
 */
package co.torvalor.album;

import android.graphics.Bitmap;

public class ThumbnailEntry {
    public Bitmap bitmap;
    public String path;

    public ThumbnailEntry(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }
}
