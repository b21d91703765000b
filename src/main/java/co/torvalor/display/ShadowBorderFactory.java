/*
 * Memoizes RectMesh shapes built by the RectMesh factory methods, keyed by a formatted string of
 * their parameters, in one static map shared by all four kinds. A non-positive width or height, or
 * for bordered kinds a count below 1, returns null without caching. A null mesh from the factory
 * is not cached, so the next call builds again. Lookup and insert take the lock separately, so two
 * threads may both build the same mesh, and the later put wins.
 */
package co.torvalor.display;

import java.util.HashMap;

public class ShadowBorderFactory {

	/**
	 * Raw map from key string to RectMesh; this class never removes entries.
	 */
	private static HashMap cache = new HashMap();

	public static RectMesh getShadowBorder(float width, float height, float corner, float size,
			float margin, boolean inner) {
		RectMesh mesh = null;
		if (!(width <= 0) && !(height <= 0)) {
			// %f keeps six decimals, so values that differ only beyond that share a key. With a
			// period as decimal point, size 8 and width 100 begin the key as
			// "ShadowBorder_8.000000_100.000000X...".
			String key = String.format("ShadowBorder_%f_%fX%f_%f_%d", size, width, height, corner,
					inner ? 2 : 1);
			synchronized (cache) {
				mesh = (RectMesh) cache.get(key);
			}
			if (mesh == null) {
				mesh = RectMesh.createShadowBorder(width, height, corner, size, margin, inner);
				if (mesh != null) {
					synchronized (cache) {
						cache.put(key, mesh);
					}
				}
			}
		}
		return mesh;
	}

	public static RectMesh getShadow(float width, float height, float corner, float size,
			boolean inner) {
		RectMesh mesh = null;
		if (!(width <= 0) && !(height <= 0)) {
			// Example: corner 4, width 100, height 50, inner true gives
			// "Shadow_4.000000_100.000000X50.000000_2".
			String key = String.format("Shadow_%f_%fX%f_%d", corner, width, height, inner ? 2 : 1);
			synchronized (cache) {
				mesh = (RectMesh) cache.get(key);
			}
			if (mesh == null) {
				mesh = RectMesh.createShadow(width, height, corner, size, inner);
				if (mesh != null) {
					synchronized (cache) {
						cache.put(key, mesh);
					}
				}
			}
		}
		return mesh;
	}

	public static RectMesh getBorder(float width, float height, float corner, int count,
			float thickness, float gap, float size, float margin, boolean inner) {
		RectMesh mesh = null;
		if (!(width <= 0) && !(height <= 0) && (count > 0)) {
			String key = String.format("Border_%f_%fX%f_%d_%fX%fX%f_%d", corner, width, height,
					count, thickness, gap, size, inner ? 2 : 1);
			synchronized (cache) {
				mesh = (RectMesh) cache.get(key);
			}
			if (mesh == null) {
				mesh = RectMesh.createBorder(width, height, corner, count, thickness, gap, size,
						margin, inner);
				if (mesh != null) {
					synchronized (cache) {
						cache.put(key, mesh);
					}
				}
			}
		}
		return mesh;
	}

	public static RectMesh getStripBorder(float width, float height, float corner, int count,
			int divX, int divY, float thickness, float gap, float size) {
		RectMesh mesh = null;
		if (!(width <= 0) && !(height <= 0) && (count > 0)) {
			String key = String.format("StripBorder_%f_%fX%f_%dX%dX%d_%fX%fX%f", corner, width,
					height, count, divX, divY, thickness, gap, size);
			synchronized (cache) {
				mesh = (RectMesh) cache.get(key);
			}
			if (mesh == null) {
				mesh = RectMesh.createStripBorder(width, height, corner, count, divX, divY,
						thickness, gap, size);
				if (mesh != null) {
					synchronized (cache) {
						cache.put(key, mesh);
					}
				}
			}
		}
		return mesh;
	}

}
