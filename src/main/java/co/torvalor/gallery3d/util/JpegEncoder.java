/*
 * Compresses a bitmap into an in-memory JPEG at quality 90 of 100 and returns the bytes.
 */
package co.torvalor.gallery3d.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class JpegEncoder {
    private static final int QUALITY = 90;

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        return out.toByteArray();
    }
}
