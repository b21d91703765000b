/*
 * Runs the map lookup started by PhotoItem.setMapShown. Coordinates are re-read from EXIF, then a
 * thumbnail fetched for the current locale is reused. Otherwise reverse geocoding is requested,
 * and PhotoLookupCallback handles the result.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;

import co.torvalor.details.util.LocaleUtil;
import co.torvalor.details.util.PhotoUtils;

import com.galdador.android.lifeimage.App;

class PhotoLookupTask extends AsyncTask <Integer, Void, String> {
	final PhotoItem owner;
	private final String[] names;
	private final AlbumPageLayout page;

	PhotoLookupTask(PhotoItem owner, AlbumPageLayout page, String[] names) {
		this.owner = owner;
		this.page = page;
		this.names = names;
	}

	@Override
	protected String doInBackground(Integer... params) {
		if (owner.photoPath != null && owner.photoPath.length() > 0) {
			String [] fresh = PhotoUtils.getImageLatLong(owner.photoPath);
			// Only a two-element result replaces the owner's coordinates, so a failed read keeps
			// the saved ones.
			if (fresh != null && fresh.length == 2) owner.coordinates = fresh;
		}

		String loc = LocaleUtil.getLocale();
		if (owner.coordinates != null && owner.coordinates.length == 2) {
			// A locale mismatch forces a new lookup, so map labels follow the current language.
			if (owner.thumbnailPath != null && !owner.thumbnailPath.isEmpty()
					&& loc.equals(owner.thumbnailSource)) {

				owner.renderPhoto(page, owner.showingMap, owner.coordinates, owner.thumbnailPath, true);
			}
			else App.dataCache.reverseGeocode(owner.coordinates[0], owner.coordinates[1], new PhotoLookupCallback(this, page, names, loc), 72, 72, 2);
		}
		else owner.renderPhoto(page, owner.showingMap, names, owner.getFailureMessage(), true);

		return null;
	}

	@Override
	protected void onPostExecute(String str) {
		onResult(str);
	}


	/**
	 * This does nothing here; subclasses override it to act on the result.
	 */
	protected void onResult(String str) {
	}
}
