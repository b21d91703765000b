/*
 * Receives the reverse-geocode result for a PhotoLookupTask. On success it stores the thumbnail
 * path and its locale on the owning PhotoItem and draws it. On dismissal it draws the failure
 * message using the task's placeholder names.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.album.ThumbnailCallback;

class PhotoLookupCallback implements ThumbnailCallback {
	final PhotoLookupTask task;
	private final AlbumPageLayout page;
	private final String[] names;
	private final String loc;

	PhotoLookupCallback(PhotoLookupTask task, AlbumPageLayout page, String[] names, String loc) {
		this.task = task;
		this.page = page;
		this.names = names;
		this.loc = loc;
	}

	@Override
	public void onDismissed() {
		task.owner.renderPhoto(page, task.owner.showingMap, names, task.owner.getFailureMessage(), true);
	}

	@Override
	public void onThumbnailReady(String path, Bitmap bitmap) {
		task.owner.thumbnailPath = path;
		task.owner.thumbnailSource = loc;
		task.owner.renderPhoto(page, task.owner.showingMap, task.owner.coordinates, path, true);
	}
}
