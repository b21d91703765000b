/*
 * Callback receiving a photo path with its bitmap, or dismissal.
 */
package co.torvalor.album;

import android.graphics.Bitmap;

public interface ThumbnailCallback {
	public void onThumbnailReady(final String photoPath, final Bitmap bitmap);
	public void onDismissed();
}
