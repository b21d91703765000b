/*
 * Loads the GPS drawable as a square bitmap at the shared icon size when the display asks for it.
 * It is cached under a page key that includes the size, so different icon sizes never share an
 * entry.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.display.BitmapLoader;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.R;

class GpsIconBitmapSource
implements BitmapLoader {
    final LayoutItem outer;
    private final AlbumPageLayout page;

    GpsIconBitmapSource(LayoutItem layoutItem, AlbumPageLayout albumPageLayout) {
        this.outer = layoutItem;
        this.page = albumPageLayout;
    }

    @Override
    public BmpMgr load(co.torvalor.display.PhotoItem viewport) {
        int n = LayoutItem.getIconSize();
        Bitmap bitmap = this.outer.loadResource(R.drawable.gps_icon, n, n);
        return this.outer.wrapBitmap(bitmap, this.outer.getCacheKey(this.page, "gps_icon_" + n), false);
    }
}
