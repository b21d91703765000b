/*
 * Loads a drawable resource at a fixed width and height when the display asks for it, without
 * using the viewport. The bitmap is wrapped with the given label as its cache key and with the
 * last flag set to true.
 */
package co.torvalor.layoutmgr;

import co.torvalor.display.BitmapLoader;
import co.torvalor.picture.BmpMgr;

class ResourceBitmapSource
implements BitmapLoader {
    final LayoutItem outer;
    private final int resourceId;
    private final int width;
    private final int height;
    private final String label;

    ResourceBitmapSource(LayoutItem layoutItem, int n, int n2, int n3, String string) {
        this.outer = layoutItem;
        this.resourceId = n;
        this.width = n2;
        this.height = n3;
        this.label = string;
    }

    @Override
    public BmpMgr load(co.torvalor.display.PhotoItem viewport) {
        return this.outer.wrapBitmap(this.outer.loadResource(this.resourceId, this.width, this.height), this.label, true);
    }
}
