package co.torvalor.layoutmgr;

import android.app.Activity;

import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;

/**
 * Map tile with a default 4x4 span. Only the base fields and the coordinate strings go to xml;
 * path is neither saved nor loaded there.
 */
public class MapItem extends LayoutItem {
	private String path;
	private String longitude;
	private String latitude;
	static String mapKey = "";
	private boolean loaded = false;
	private boolean visible = true;

	/**
	 * Static, so shared by every map item.
	 */
	static int mapStyle = 2;
	static int mapZoom = 2;
	private int lastState = -1;

	public MapItem() {
		super();
		spanX = 4;
		spanY = 4;
		if (holder != null) holder.setName("Map");
	}

	@Override
	public LayoutItem copy() {
		// Only path is carried over; longitude and latitude are not set here.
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
			saveBase(lout);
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
	}

	public synchronized void refreshMap(boolean applyLayout) {
		// Map state is re-applied only on request; the item rect every time.
		if (applyLayout) applyMapState(true, visible, lastState);
		App.layoutController.applyItemRect(this, 1, 9, 1, 1.0f);
	}

	// create info from ObjInfo
	@Override
	public void loadInfo(AlbumPageLayout lout, ObjInfo jInfo) {
		if (jInfo != null) {
			loadBase(lout, jInfo);
			longitude = jInfo.getLongitude();
			latitude = jInfo.getLatitude();
		}
	}

	public void showMap(AlbumPageLayout lout, int[] hitBounds) {
		App.layoutController.setAllFlags(false, false, false, false);
		App.layoutController.overlay.showMapOverlay(holder, getPath(), hitBounds, false, true, getMapWidth(), getMapHeight());
	}

	@Override
	public void setPath(String path) { this.path = path; }

	@Override
	public String getPath() {
		return path;
	}

}
