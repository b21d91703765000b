/*
 * Keeps one Applique per name for a PhotoItem, in a map that every access locks. getOrCreate
 * either reconfigures an existing entry with the given arguments or creates and inserts a new one,
 * then requests a repaint. copy clones the entries without an owner, so setOwner must attach one
 * afterwards. values takes a snapshot array that callers walk without holding the lock.
 */
package co.torvalor.display;

import co.torvalor.gallery3d.ui.DebugLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class AppliqueCache {

	// 风格内的所有图层列表
	private HashMap entries = new HashMap();
	// 图层的容器
	PhotoItem owner = null;

	AppliqueCache(PhotoItem owner) {
		super();
		this.owner = owner;
	}

	public Applique getOrCreate(String name, BitmapLoader loader, boolean mirrored, int left,
			int right, int top, int bottom, boolean fixed, boolean visible) {

		Applique item = null;

		// Formatting turns a null name into the key "null" rather than failing.
		String key = String.format("%s", name);
		synchronized (entries) {
			item = (Applique) entries.get(key);
		}
		if (item == null) {
			item = new Applique(name, loader, mirrored, left, right, top, bottom, fixed, visible,
					owner);
			Applique existing = null;
			if (item != null) {
				// Looks again under the lock because another thread may insert between the first
				// lookup and the put. The first stored instance wins and is reconfigured with
				// these arguments.
				synchronized (entries) {
					existing = (Applique) entries.get(key);
					if (existing == null) {
						entries.put(key, item);
					}
				}
			}
			if (existing != null) {
				item = existing;
				item.reconfigure(loader, mirrored, left, right, top, bottom, fixed, visible, owner);
			} else if (item != null) {
				// owner is read outside the try, so it must be non-null whenever a new entry is
				// created.
				int ownerTop = owner.y;
				int ownerBottom = owner.y + owner.height;
				try {
					owner.owner.albumView.notifyPageChanged(0, 3, owner, ownerTop, ownerBottom, false);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} else {
			DebugLog.log("KKK", String.format("%s %d", name, fixed ? 1 : 0));
			item.reconfigure(loader, mirrored, left, right, top, bottom, fixed, visible, owner);
		}

		return item;
	}

	/**
	 * The new cache has no owner, and each entry is copied without its owner.
	 */
	public AppliqueCache copy() {
		AppliqueCache cache = new AppliqueCache(null);
		synchronized (entries) {
			Iterator it = entries.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Applique item = (Applique) (entries.get(key));
				cache.put(key, item.copy());
			}
		}
		return cache;
	}

	/**
	 * Each entry gets the owner through setNode, which forces a rebuild when it is non-null.
	 */
	public void setOwner(PhotoItem owner) {
		this.owner = owner;
		Applique[] items = values();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				Applique item = items[i];
				if (item != null) {
					item.setNode(owner);
				}
			}
		}
	}

	public void put(String name, Applique item) {
		synchronized (entries) {
			entries.put(name, item);
		}
	}

	/**
	 * Calls unbindTexture on every entry, releasing each bitmap held under the "BindAppliquesTex"
	 * tag.
	 */
	public void bindAll() {
		Applique[] items = values();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				Applique item = items[i];
				if (item != null) {
					item.unbindTexture();
				}
			}
		}
	}

	/**
	 * Returns null rather than an empty array when there are no entries, so callers must check for
	 * null.
	 */
	public Applique[] values() {
		synchronized (entries) {
			Collection paramsCollection = entries.values();
			if (!paramsCollection.isEmpty()) {
				Applique[] items = new Applique[paramsCollection.size()];
				int inx = 0;
				Iterator it = paramsCollection.iterator();
				while (it.hasNext()) {
					items[inx] = (Applique) it.next();
					inx++;
				}
				return items;
			} else {
				return null;
			}
		}
	}

}
