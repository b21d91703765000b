/*
 * Implements a photo item. Loading copies the photo into the album folder, records a cached
 * thumbnail path and places the item on the grid. A photo with coordinates (from EXIF or saved
 * data) can flip to a map side; setMapShown starts PhotoLookupTask, whose callback stores the map
 * thumbnail and the locale it was fetched for. renderPhoto and layoutPhoto draw either side and
 * decide whether the GPS icon shows. While a fast import is loading, the item counts as busy,
 * which hides the icon and blocks the map. All of this is persisted through toXml and init.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.FileCopyTask;
import com.galdador.android.lifeimage.R;

import co.torvalor.details.util.PhotoUtils;
import co.torvalor.display.Album;
import co.torvalor.data.ItemData;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import java.io.File;

public class PhotoItem extends CaptionOverlay {
	/**
	 * Set by copyToAlbum only when the thumbnail file exists. getPath returns it once and then
	 * falls back to photoPath.
	 */
	private String pendingPath;  //cached thumbnail path, returned once by getPath
	String photoPath;
	/**
	 * Index 0 is written as longitude and index 1 as latitude.
	 */
	String[] coordinates;
	String thumbnailPath;
	/**
	 * The locale the map thumbnail was fetched for. PhotoLookupTask reuses thumbnailPath only when
	 * this matches the current locale.
	 */
	String thumbnailSource;
	/**
	 * Whether the map side is shown. It is persisted as the text "hasShowMap" and read back into
	 * mapReady, which updateThumbnail consumes.
	 */
	boolean showingMap;

	boolean mapReady = false;
	boolean thumbnailLoaded = false;
	boolean autoLoad = true;
	/**
	 * Ensures EXIF coordinates are read at most once. init also sets it when saved coordinates
	 * exist.
	 */
	boolean coordinatesFetched = false;
	/** Set while an import in fast mode is loading the photo; finishLoading clears it. */
	boolean loading = false;
	String[] effects;
	/** Cleared when the photo editor opens. */
	boolean pendingEdit = false;

	public PhotoItem() {
		super();
		if (displayItem != null) displayItem.setType("Photo");
	}

	/**
	 * These are pixel sizes from density; at density 2 the padding is 10 and the inner padding 12.
	 * The label height uses scaled density.
	 */
	public static int getPadding() { return (int)(LayoutController.getDensity() * 5.0f); }
	static int getInnerPadding() { return (int)(LayoutController.getDensity() * 6.0f); }
	static int getLabelHeight() {
		  return (int)(LayoutController.getScaledDensity() * 22.0f);
		}

	//return the span for the given layout mode, 0 for none
	public static int getLayoutForType(int type) {
		int layoutMode = 6;
		float density = LayoutController.getDensity();
		switch (type) {
			case 0:
				layoutMode = 0;
				break;
			case 1:
				layoutMode = density < 1.25f ? 2 : 3;
				break;
			case 2:
				if (density < 1.25f) layoutMode = 4;
				break;
			case 3:
				if (!(density < 1.25f)) layoutMode = 9;
				break;
			default:
				layoutMode = 0;
				break;
		}
		return layoutMode;
	}

	boolean hasPhotoPath() { return photoPath != null && !photoPath.isEmpty(); }
	void ensureCoordinates() {
		if (!coordinatesFetched && coordinates == null && hasPhotoPath()) {
			coordinatesFetched = true;
			coordinates = PhotoUtils.getImageLatLong(photoPath);
		}
	}
	boolean hasCoordinates() {
		ensureCoordinates();
		// Both entries must be non-empty, so the empty placeholders from setMapShown count as no
		// coordinates.
		return coordinates != null && coordinates.length == 2 && !coordinates[0].isEmpty() && !coordinates[1].isEmpty();
	}
	String getFailureMessage() {
		return App.layoutController.isNetworkConnected() ?
				App.instance.getString(R.string.lookup_failed) : App.instance.getString(R.string.no_connection);
	}
	boolean canShowMap() {
		// The map is offered only when not busy, with two coordinates, and with no thumbnail or
		// the map side not already shown.
		return !isBusy() && coordinates != null && coordinates.length == 2 && (thumbnailPath == null || thumbnailPath.isEmpty() || !showingMap);
	}
	void updateMapVisibility() { setMapVisible(!isBusy() && coordinates != null && coordinates.length == 2); }
	public String getThumbnailPath() { return thumbnailPath; }

	public synchronized int loadPhoto(AlbumPageLayout lout, int idx, int loadId, String path, boolean refresh, boolean fastmode, String [] data) {
		return loadPhotoAt(lout, idx, loadId, path, refresh, fastmode, data, -1);
	}

	/**
	 * copyToAlbum runs before placement so the cached thumbnail path is ready. If a stop is
	 * requested during a fast import, placement is skipped and the current scroll top is returned.
	 * With a null layout, the fields are still set and 0 is returned.
	 */
	public synchronized int loadPhotoAt(AlbumPageLayout lout, int idx, int loadId, String path, boolean refresh, boolean fastmode, String [] data, int locationMode) {
		photoPath = path;
		coordinates = data;
		loading = fastmode;
		int result = 0;
		if (lout != null) {
			/** Copy the photo to album folder and make thumbnail cache */
			copyToAlbum(lout);
			if (App.layoutController.stopRequested && fastmode) {
				result = App.layoutController.getScrollTop();
			}
			else {
				result = placeOnGridAt(lout, idx, loadId, refresh, locationMode);
                refreshLayout(true);
			}
		}
		return result;
	}

	@Override
	public LayoutItem copy() {
		// Only photoPath and thumbnailSource are copied beyond the base fields.
		PhotoItem result = (PhotoItem) copyTo(new PhotoItem());
		if (result != null) {
			result.photoPath = photoPath;
			result.thumbnailSource = thumbnailSource;
		}
		return result;
	}

	// create xml from info
	@Override
	public String toXml(AlbumPageLayout lout) {
		if (objInfo == null) objInfo = new ObjInfo();
		if (objInfo != null) {
			writeBase(lout);
			objInfo.setType(ObjType.PICTURE);
			objInfo.setCaption(caption);
			objInfo.setTimeStamp(timeMillis);
			// The date's text index is stored in its own field. Condition holds the thumbnail
			// path, text holds the map flag, and language holds the thumbnail locale, matching
			// what init reads back.
			if (date != null) objInfo.setTextIndex(date.textIndex);
			if (coordinates != null && coordinates.length == 2) {
				objInfo.setLongitude(coordinates[0]);
				objInfo.setLatitude(coordinates[1]);
			}
			// The text index goes to textindex; the condition field holds the thumbnail path when one
			// exists.
			if (thumbnailPath != null && !thumbnailPath.isEmpty()) {
				objInfo.setCondition(thumbnailPath);
			}
			if (showingMap) objInfo.setText("hasShowMap");
			else objInfo.setText("");
			if (thumbnailSource != null && !thumbnailSource.isEmpty()) {
				objInfo.setLanguage(thumbnailSource);
			}
			try {
				return objInfo.toXml();
			} catch (Exception e) {
			}
		}
		return null;
	}

	// create info from ObjInfo
	@Override
	public void init(AlbumPageLayout lout, ObjInfo jInfo) {
		if (jInfo != null) {
			readBase(lout, jInfo);
			caption = jInfo.getCaption();
			timeMillis = jInfo.getTimeStamp();
			if (date == null) date = new ItemData();
			date.textIndex = jInfo.getTextIndex();
			String longi = jInfo.getLongitude();
			String lati = jInfo.getLatitude();
			// Coordinates are restored only when both are non-empty, and the fetch flag stops a
			// later EXIF read.
			if (longi != null && !longi.isEmpty() && lati != null && !lati.isEmpty()) {
				coordinatesFetched = true;
				coordinates = new String[2];
				coordinates[0] = longi;
				coordinates[1] = lati;
			}
			thumbnailPath = jInfo.getCondition();
			thumbnailSource = jInfo.getLanguage();
			String map = jInfo.getText();
			mapReady = map != null && 0 == map.compareTo("hasShowMap");
		}
	}

	@Override
	public void setPath(String path) { this.photoPath = path; }
	void setCoordinates(String [] coords) { this.coordinates = coords; }
	@Override
	public String getPath() {
		String result;
		if (pendingPath != null && !pendingPath.isEmpty()) {
			result = pendingPath;
			pendingPath = null;
			return result;  //pendingPath is only valid once and will replace by photoPath
		}
		else return photoPath;
	}

	void selectOrMap(AlbumPageLayout lout, float touchX, float touchY) {
		// A tap on the GPS icon opens the map when coordinates exist and the item is not busy. Any
		// other tap commits the album paths for this item's index.
		if (hasCoordinates() && !isBusy() && hitMapIcon(lout, touchX, touchY)) {
			openMapView(lout);
		}
		else App.layoutController.commitAlbumPaths(lout, index);
	}

	/**
	 * Nothing happens when the state is unchanged. The placeholder render passes empty
	 * coordinates, so the GPS icon hides while the message is shown. The lookup starts only when
	 * turning the map on and online.
	 */
	void setMapShown(AlbumPageLayout lout, boolean isShown) {
		if (showingMap != isShown) {
			showingMap = isShown;
			String [] coords = { "", "" };
			if (App.layoutController.isNetworkConnected()) {
				renderPhoto(lout, showingMap, coords, App.instance.getString(R.string.loading), true);
				if (isShown) new PhotoLookupTask(this, lout, coords).execute(1);
			}
			else {
				renderPhoto(lout, showingMap, coords, App.instance.getString(R.string.no_connection), true);
			}
			if (item != null) item.markDirty();
		}
	}

	void refreshLayout(boolean scaling) {
		// The scaling flag is ignored; the controller's last request id chooses the layout type.
		applyLayoutMode(App.layoutController.lastRequestId);
	}

	void applyLayoutMode(int mode) {
		int spanY = getLayoutForType(mode);
		if (spanY > 0) App.layoutController.applyRect(this, 1, spanY, 1, 1.0f);
		else App.layoutController.applyRect(this, 0, 0, 1, 1.0f);
	}


	/**
	 * When the stored file is missing, the file with the same name in the album's Photo folder is
	 * tried, then the display bitmap's path. An empty photoPath goes straight to the display
	 * bitmap, so displayItem must exist then.
	 */
	public String resolvePath(AlbumPageLayout lout) {
		String result = photoPath;
		if (result != null && !result.isEmpty()) {
			if (!new File(result).exists()) {
				//try to reconstruct the absolute path
				String newPath = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(lout.albumName) + "/Photo/" + result.substring(result.lastIndexOf('/') + 1);
				if (new File(newPath).exists()) result = newPath;
				else if (displayItem != null) result = displayItem.getBitmap().getPath();
			}
		}
		else result = displayItem.getBitmap().getPath();
		return result;
	}

	void copyToAlbum(AlbumPageLayout lout) {
		/** 1. make thumbnail cache, 2. copy to album* */
		if (photoPath != null && !photoPath.isEmpty() && autoLoad) {
			// The EXIF rotation is passed so the cached thumbnail is oriented like the photo.
			int rotation = PhotoUtils.getExifRotation(photoPath);
			if (lout != null) {
				String bitmapPath = PhotoUtils.getCachedThumbnail(photoPath, rotation, lout.getFolderPath());
				if (bitmapPath != null && bitmapPath.length() > 0) {
					File thumbFile = new File(bitmapPath);
					if (thumbFile != null && thumbFile.exists()) pendingPath = bitmapPath;

					String srcPath = App.getDataPath();
					if (srcPath != null && !srcPath.isEmpty() && photoPath.indexOf(srcPath) >= 0) {
						String rootDir = Album.sanitizeFileName(lout.albumName);
						String fileName = photoPath.substring(photoPath.lastIndexOf('/') + 1);
						String fileDst = App.lifeImageDir + "/Albums/" + rootDir + "/Photo/" + fileName;
						FileCopyTask.enqueue(photoPath, fileDst);
					}
				}
			}
		}
	}

	void reloadThumbnail(AlbumPageLayout lout) {
		if (coordinates != null) {
			renderPhoto(lout, false, coordinates, thumbnailPath, false);
		}
	}

	void openMapView(AlbumPageLayout lout) {
		//make sure we have the map thumbnail first
		if (thumbnailPath == null || thumbnailPath.isEmpty()) {
			setMapShown(lout, true);
		}
		//open map view with coords
		if (hasCoordinates()) App.dataCache.openMap(coordinates[0], coordinates[1], thumbnailPath);
	}

	void updateThumbnail(AlbumPageLayout lout) {
		// When saved as showing and coordinates exist, the map side is chosen. While not busy, a
		// missing thumbnail shows the failure message and an existing one shows the image. Busy or
		// not ready, the photo side is drawn.
		if (mapReady && coordinates != null && coordinates.length == 2) {
			showingMap = true;
			if (!isBusy()) {
				if (thumbnailPath == null || thumbnailPath.isEmpty()) renderPhoto(lout, true, coordinates, getFailureMessage(), true);
				else renderPhoto(lout, true, coordinates, thumbnailPath, false);
			} else renderPhoto(lout, false, coordinates, thumbnailPath, false);
		}
		else renderPhoto(lout, false, coordinates, thumbnailPath, false);
	}

	void refreshThumbnail(AlbumPageLayout lout) {
		// Syncs mapReady with the live state before redrawing.
		mapReady = showingMap;
		updateThumbnail(lout);
	}

	void renderPhoto(AlbumPageLayout lout, boolean visible, String[] data, String imagePath, boolean canInit) {
		layoutPhoto(lout, displayItem, visible, data, imagePath, PhotoItem.getLabelHeight(), PhotoItem.getPadding(), PhotoItem.getInnerPadding(), canInit);
	}

	boolean isBusy() { return loading; }

	void finishLoading() { loading = false; }

	/**
	 * Places the photo on the grid and gives it a display item, unless it already has one.
	 */
	void addToLayout(AlbumPageLayout lout) {
		if (displayItem == null) App.layoutController.layoutItem(lout, this, true);
	}

	void setEffects(String[] effects) { this.effects = effects; }

	/** A photo showing its map counts as marked. */
	boolean isMarked() { return showingMap; }

	void setMapVisible(boolean visible) {
		updateGpsIcon(item != null ? item : pageLayout, visible);
	}

	@Override
	boolean isMapHidden() { return isBusy(); }

	/**
	 * True when (x, y), in screen coordinates, falls on the GPS icon at the bottom left.
	 */
	@Override
	boolean hitMapIcon(AlbumPageLayout lout, float x, float y) {
		// The hit box is anchored at the bottom-left corner, with a side of inset + icon size + 2
		// × padding. At icon 24, padding 10 and inset 8 that is 52 px.
		int[] r = getRect(lout, App.layoutController.getScrollTop());
		int size = getIconSize() + 2 * getPadding();
		return x >= r[0] && x <= r[0] + getInset() + size && y <= r[3] && y >= r[3] - getInset() - size;
	}

	/**
	 * Shows the map side (thumbnail, or a message such as loading or a failure) or the photo
	 * side. The GPS icon shows whenever coordinates are known.
	 */
	void layoutPhoto(AlbumPageLayout lout, co.torvalor.display.PhotoItem target, boolean visible, String[] data, String imagePath,
			int labelHeight, int padding, int innerPadding, boolean canInit) {
		// The icon shows when the first coordinate is non-empty and the item is not busy.
		if (target == null) return;
		boolean hasCoords = data != null && data.length == 2 && data[0] != null && !data[0].isEmpty();
		updateGpsIcon(lout, hasCoords && !isBusy());
		boolean isFile = imagePath != null && !imagePath.isEmpty() && new File(imagePath).exists();
		// A readable file is drawn as the map and the label cleared; if decoding fails, the bitmap
		// is left as it was.
		if (visible && isFile) {
			android.graphics.Bitmap map = android.graphics.BitmapFactory.decodeFile(imagePath);
			if (map != null) App.layoutController.setItemBitmap(lout, this, map);
			updateText(lout, false, "", labelHeight, -1, -1, padding + innerPadding, false);
		} else {
			// Otherwise imagePath acts as a message, such as loading or failure text, shown only
			// when visible, not a file, non-null and canInit.
			updateText(lout, visible && !isFile && imagePath != null && canInit, imagePath, labelHeight, -1, -1, padding + innerPadding, false);
		}
	}
}
