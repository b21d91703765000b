/*
 * Runs on a background thread, walking the controller's album pages from the last index down to 0
 * and applying the two flags fixed at construction to each, then calling onGlReset; the result is
 * always null.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;

class LayoutUpdateTask extends AsyncTask {
	final LayoutController owner;
	private final boolean animate;
	private final boolean forceRedraw;

	LayoutUpdateTask(LayoutController owner, boolean dirty, boolean hasMemo) {
		this.owner = owner;
		animate = dirty;
		forceRedraw = hasMemo;
	}

	protected String updateLayouts(Integer... params) {
		int total = owner.getItemCount();

		AlbumPageLayout album;
		int index;

		for (index = total - 1; (index >= 0) && (index < total); index--) {
			album = owner.getAlbum(index);
			// A true result stops the walk at once, so onGlReset is skipped for that run.
			if (owner.applyAlbumFlags(album, animate, forceRedraw)) {
				return null;
			}
		}

		owner.onGlReset();
		return null;
	}

	protected void onLayoutsUpdated(String message) {
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return updateLayouts((Integer[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		onLayoutsUpdated((String) result);
	}
}
