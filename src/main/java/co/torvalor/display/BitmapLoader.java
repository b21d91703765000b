/*
 * Produces the bitmap for an Applique from the PhotoItem it belongs to.
 */
package co.torvalor.display;

import co.torvalor.picture.BmpMgr;

public interface BitmapLoader {
	public BmpMgr load(PhotoItem slot);
}
