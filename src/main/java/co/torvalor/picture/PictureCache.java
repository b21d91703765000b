/*
 * Keeps one PictureEntry per path, keyed by an increasing integer id, and hands out bitmap
 * managers through each entry's BitmapSource. Lookups scan all entries comparing paths. Lookup and
 * insertion run together under the entries lock, so concurrent requests for one path share a
 * single entry.
 */
package co.torvalor.picture;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galdador.android.lifeimage.App;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class PictureCache {

	/**
	 * Next id to hand out, starting at 1; read and bumped under the entries lock.
	 */
	private Integer nextId = 1;
	private HashMap entries;
	
	public PictureCache() {
		this.entries = new HashMap();
	}
	
	/**
	 * gen_new is inverted into the source's reuse flag; str1 and str2 go on as the entry's width
	 * and height strings.
	 */
	public BmpMgr getManager(Bitmap from_bitmap, String path, String str1, String str2, boolean gen_new) {
		PictureEntry e = getEntryByPath(path, str1, str2);
		return e.source.getBitmapManager(from_bitmap, !gen_new);
	}

	/**
	 * Resource entries use the key res:<id>, which BmpMgr.decodeBitmap treats as a resource
	 * reference.
	 */
	public PictureEntry getEntryByResource(int id, String w, String h) {
		return getEntryByPath(String.format("res:%d", Integer.valueOf(id)), w,
				h);
	}

	public PictureEntry getEntryByPath(String path, String w, String h) {
		// A null or empty path gets a fresh name in App.tempDir. The temp file is deleted at once,
		// so only its unique name is kept, and each such call makes a new entry. If making the
		// name fails, the original path is used as is.
		if (path == null || path.isEmpty()) {
			String temp_path = path;
			try {
				App.createTempDir();
				File tf = File.createTempFile("tmp", ".png");
				tf.delete();
				temp_path = tf.getAbsolutePath();
				int fpos = temp_path.lastIndexOf('/');
				temp_path = temp_path.substring(fpos + 1);
				temp_path = App.tempDir + "/" + temp_path;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			path = temp_path;
		}

		// 在缓存列表中查找该图片
		synchronized (this.entries) {

			Iterator it = this.entries.values().iterator();
			while (it.hasNext()) {
				PictureEntry pe = (PictureEntry) it.next();
				if (pe.path.compareTo(path) == 0) {
					return pe;
				}
			}

		// 没有里找到图片时，需要新建一个Entry，并加入到Cache列表中
		PictureEntry pe = null;
		Integer id;
		synchronized (this.entries) {
			id = this.nextId;
			nextId = Integer.valueOf(nextId.intValue() + 1);
		}
		// Entries created by path alone get -1 for both target sizes.
		pe = new PictureEntry(path, id.intValue(), path, w, h, -1, -1);
		synchronized (this.entries) {
			entries.put(id, pe);
		}
		return pe;
		}
	}

	/**
	 * Same lookup as getEntryByPath, but a new entry gets the given target size; an existing entry
	 * is returned unchanged whatever sizes are passed.
	 */
	public PictureEntry getOrCreateEntry(String path, String source_width,
			String source_height, int w, int h) {
		PictureEntry e = null;

		// 查找该图片的对应的Entry的信息
		synchronized (this.entries) {
			Iterator it = this.entries.values().iterator();
			while (it.hasNext()) {
				PictureEntry e1 = (PictureEntry) it.next();
				if (e1.path.compareTo(path) == 0) {
					e = e1;
					break;
				}
			}

		// 没有里找到图片时，需要新建一个Entry，并加入到Cache列表中
		if (e == null) {
			PictureEntry n = null;
			Integer id;
			synchronized (this.entries) {
				id = this.nextId;
				nextId = Integer.valueOf(nextId.intValue() + 1);
			}
			n = new PictureEntry(path, id.intValue(), path, source_width,
					source_height, w, h);
			synchronized (this.entries) {
				entries.put(id, n);
			}
			e = n;
		}
		}

		return e;
	}

	public void clearAll() {
		synchronized (this.entries) {
			Iterator it = this.entries.values().iterator();
			while (it.hasNext()) {
				PictureEntry e = (PictureEntry) it.next();
				// Each source is cleared before the map is emptied.
				e.source.clear();
			}
			entries.clear();
		}
	}

	public void releaseForActivity(Activity activity) {
		synchronized (this.entries) {
			Iterator it = this.entries.values().iterator();
			while (it.hasNext()) {
				PictureEntry e = (PictureEntry) it.next();
				e.source.attach(activity);
			}
		}
	}

	public void reset() {
		clearAll();
	}
}
