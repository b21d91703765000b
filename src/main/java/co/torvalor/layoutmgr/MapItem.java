/*
 * Implements a map tile on an album page, spanning 4 × 4 cells by default and persisted with
 * longitude and latitude through ObjInfo. applyMapState records visibility and state, and
 * refreshMap replays them before applying the item's rectangle. prepareMap only delegates to
 * refreshMap. showMap clears the controller flags and loads the item's image into the overlay from
 * the hit bounds.
 */
package co.torvalor.layoutmgr;

import android.app.Activity;

import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;

public class MapItem extends LayoutItem {
	private String path;
	private String longitude;
	private String latitude;
	static String mapKey = "";
	private boolean loaded = false;
	private boolean visible = true;

	static int mapStyle = 2;
	static int mapZoom = 2;
	private int lastState = -1;

	public MapItem() {
		super();
		colSpan = 4;
		rowSpan = 4;
		if (displayItem != null) displayItem.setType("Map");
	}

	@Override
	public LayoutItem copy() {
		MapItem result = (MapItem) copyTo(new MapItem());
		if (result != null && result instanceof MapItem) {
			result.path = path;
		}
		return result;
	}

	// create xml from info
	@Override
	public String toXml(AlbumPageLayout lout) {
		if (objInfo == null) objInfo = new ObjInfo();
		if (objInfo != null) {
			writeBase(lout);
			objInfo.setType(ObjType.MAP);
			objInfo.setLongitude(longitude);
			objInfo.setLatitude(latitude);
			try {
				return objInfo.toXml();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public synchronized void prepareMap(Activity activity, AlbumPageLayout lout, boolean show) {
		refreshMap(show);
	}

	public synchronized void refreshMap(boolean applyLayout) {
		// The stored visibility and state are replayed only when asked. The rectangle is applied
		// in every case.
		if (applyLayout) applyMapState(true, visible, lastState);
		App.layoutController.applyRect(this, 1, 9, 1, 1.0f);
	}

	// create info from ObjInfo
	@Override
	public void init(AlbumPageLayout lout, ObjInfo jInfo) {
		if (jInfo != null) {
			readBase(lout, jInfo);
			longitude = jInfo.getLongitude();
			latitude = jInfo.getLatitude();
		}
	}

	public void showMap(AlbumPageLayout lout, int[] hitBounds) {
		App.layoutController.setAllFlags(false, false, false, false);
		App.layoutController.overlay.loadImageFromRect(displayItem, getPath(), hitBounds, false, true, getCropRect(), getFrameStyle());
	}

	@Override
	public void setPath(String path) { this.path = path; }

	@Override
	public String getPath() {
		return path;
	}


	/**
	 * Records the map state and shows or hides the item.
	 */
	void applyMapState(boolean apply, boolean show, int state) {
		visible = show;
		lastState = state;
		if (apply) App.layoutController.setItemFloat(this, 0, show ? 1.0f : 0.0f);
	}

}
