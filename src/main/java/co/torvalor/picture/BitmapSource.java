/*
 * Describes one image file by its path, size, label and URI, and caches bitmap manager objects by
 * size and quality, so a repeated scaled request returns the cached one. The size comes from the
 * constructor or, when either dimension is zero or less, from a bounds-only decode of the file.
 * attach hands an activity to each cached manager, and clear destroys them all and empties the
 * cache.
 */
package co.torvalor.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Iterator;

public class BitmapSource {

	private String path = null;

	private int type = -1;

	/**
	 * Starts at 1, but the constructor sets it to 0, and that value is passed to every manager
	 * built here.
	 */
	private int flag = 1;

	private String label = null;

	private String uri = null;

	/**
	 * Maps string keys to managers and also serves as the lock for every read or change of the
	 * cache.
	 */
	private HashMap managers = new HashMap();

	private HashMap extras = new HashMap();
	public int width = 0;
	public int height = 0;

	public BitmapSource(String path, int type, String label, String uri, int width, int height) {

		this.path = path;
		this.label = label;
		this.uri = uri;
		this.type = type;
		this.flag = 0;

		if (width > 0 && height > 0) {
			this.width = width;
			this.height = height;
		} else {
			// Read only the image bounds to get its size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			this.width = options.outWidth;
			this.height = options.outHeight;
		}

	}

	public int getWidth() {
		return width;
	}

	public BmpMgr getScaledManager(int w, int h, int quality) {
		synchronized (managers) {
			// Example: 200, 100, 80 gives "200x100_0_80". Returns null when nothing is cached and
			// path is null or empty.
			String key = String.format("%dx%d_0_%d", w, h, quality);
			BmpMgr mgr = (BmpMgr) managers.get(key);

			if (mgr == null && path != null && !path.isEmpty()) {
				mgr = new BmpMgr(path, w, h, 0, quality, flag, this);
				managers.put(key, mgr);
			}
			return mgr;
		}
	}

	public BmpMgr getBitmapManager(Bitmap bitmap, boolean recycle) {
		synchronized (managers) {
			// Quality is fixed at 100 and the "_0_" segment is absent, so a 200x100 bitmap keys to
			// "200x100_100" and never collides with a scaled entry such as "200x100_0_100".
			String key = String.format("%dx%d_%d", bitmap.getWidth(), bitmap.getHeight(), 100);
			BmpMgr mgr = (BmpMgr) managers.get(key);
			// A bitmap to be saved (recycle false) gets a new entry, which writes it to path, so
			// later loads read this bitmap and not an earlier one of the same size.
			if (mgr == null || !recycle) {
				mgr = new BmpMgr(path, flag, this, bitmap, recycle);
				managers.put(key, mgr);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			else {
				// When recycling and a same-size entry is cached, the new bitmap goes into that
				// entry and width and height stay as they were.
				mgr.setBitmap(bitmap);
			}

			return mgr;
		}
	}

	public void attach(Activity activity) {
		synchronized (managers) {
			for (Iterator iterator = managers.values().iterator(); iterator.hasNext();) {
				BmpMgr mgr = (BmpMgr) iterator.next();
				mgr.releaseForActivity(activity);
			}
		}
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getHeight() {
		return height;
	}

	public String getUri() {
		return uri;
	}

	public String getLabel() {
		return label;
	}

	public void clear() {
		synchronized (managers) {
			for (Iterator iterator = managers.values().iterator(); iterator.hasNext();) {
				BmpMgr mgr = (BmpMgr) iterator.next();
				mgr.destroy();
			}
			managers.clear();
		}
	}

}
