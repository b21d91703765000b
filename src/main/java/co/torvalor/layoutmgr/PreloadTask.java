/*
 * Background task that refreshes album rows starting at the current index, first forward to the
 * last row and then backward from the row before it down to 0, and then invalidates the layout;
 * the result is always null.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;

class PreloadTask extends AsyncTask {
	final LayoutController owner;
	private final int mode;

	PreloadTask(LayoutController owner, int requestId) {
		this.owner = owner;
		mode = requestId;
	}

	protected String loadPages(Integer... params) {
		int total = owner.getItemCount();
		int basePage = owner.getCurrentIndex();
		int cp = basePage;
		while ((cp >= 0) && (cp < total)) {
			// A newer request id or a busy controller abandons the pass, skipping
			// invalidateLayout.
			if ((owner.lastRequestId == mode) && !owner.busy) {
				AlbumPageLayout airing = owner.getAlbum(cp);
				owner.refreshRow(airing, mode);
				cp++;
			} else {
				return null;
			}
		}
		cp = basePage - 1;
		while ((cp >= 0) && (cp < total)) {
			if ((owner.lastRequestId == mode) && !owner.busy) {
				AlbumPageLayout airing = owner.getAlbum(cp);
				owner.refreshRow(airing, mode);
				cp--;
			} else {
				return null;
			}
		}
		owner.invalidateLayout();
		return null;

	}

	protected void onPagesLoaded(String errorMsg) {
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return loadPages((Integer[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPagesLoaded((String) result);
	}
}
