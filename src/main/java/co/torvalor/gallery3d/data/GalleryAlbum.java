/*
 * Makes thumbnails for GalleryEntry items and caches them by content uri string. Videos go through
 * ThumbnailUtils. Pictures are first decoded for bounds only, which sets a power-of-two sample,
 * and then decoded by PhotoUtils with the file's EXIF rotation.
 */
package co.torvalor.gallery3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import co.torvalor.details.util.PhotoUtils;

/**
 * Thumbnails of media store entries, about 96 dp on their longer side, with the last ones kept in
 * memory.
 */
public class GalleryAlbum {
    /**
     * The capacity counts bitmaps, not bytes, because sizeOf keeps LruCache's default of 1 per
     * entry.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
    private final int size;

    public GalleryAlbum(Context context) {
        size = (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns null when the file can't be decoded.
     */
    public Bitmap getThumbnail(GalleryEntry entry) {
        String key = entry.uri.toString();
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        if (entry.video) {
            bitmap = ThumbnailUtils.createVideoThumbnail(entry.path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(entry.path, bounds);
            int sample = 1;
            // The sample doubles while the next doubling still leaves the longer side at or above
            // size. For a 4000 px side and a size of 192: 4000/32 is 125, which is below 192, so
            // sample stops at 16.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= size) {
                sample *= 2;
            }
            bitmap = PhotoUtils.decodeSampledBitmap(entry.path, PhotoUtils.getExifRotation(entry.path), sample);
        }
        // A failed decode is not cached, so the next call tries again.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
