package co.torvalor.gallery3d.ui;

import android.content.Context;

/**
 * Keeps the screen density the gallery sizes its cells with.
 */
public class GalleryInit {
    private static float density = 1.0f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPixel(int dp) {
        return Math.round(dp * density);
    }
}
