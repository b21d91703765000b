/*
 * Callback receiving an import result with cancel flag, path, type, bitmap and selected paths, or
 * dismissal.
 */
package co.torvalor.album;

import android.graphics.Bitmap;

public interface ImportCallback {
	public void onImported(boolean anyCancelled, final String photoPath, final String contentType,
			final Bitmap bitmap, final String[] selectedImagePaths);
	public void onDismissed();
}
