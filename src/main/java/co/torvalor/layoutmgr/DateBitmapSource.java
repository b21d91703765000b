/*
 * Renders an item's date as a text bitmap when the display asks for it. It then positions the
 * item's date applique from the bitmap's size and from the caption, if there is one.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.display.Applique;
import co.torvalor.display.BitmapLoader;
import co.torvalor.picture.BmpMgr;

import java.util.Date;

class DateBitmapSource
implements BitmapLoader {
    final LayoutItem outer;
    private final Date date;
    private final int offset;
    private final int marginX;
    private final int marginY;
    private final AlbumPageLayout page;

    DateBitmapSource(LayoutItem layoutItem, Date date, int n, int n2, int n3, AlbumPageLayout albumPageLayout) {
        this.outer = layoutItem;
        this.date = date;
        this.offset = n;
        this.marginX = n2;
        this.marginY = n3;
        this.page = albumPageLayout;
    }

    @Override
    public BmpMgr load(co.torvalor.display.PhotoItem viewport) {
        Bitmap bitmap = LayoutItem.renderText(this.outer.clipText(viewport, LayoutItem.formatDate(this.date), this.offset), this.offset, true);
        Applique applique = this.outer.dateApplique;
        int n = this.outer.getInset();
        int n2 = this.marginX;
        int n3 = bitmap.getWidth() / 2;
        int n4 = this.outer.hasCaption() ? CaptionOverlay.getCaptionWidth(this.outer.getCaptionText()) - this.marginY + 3 : 0;
        // The second argument is inset + marginX + half the width, so 8 + 4 + 30 = 42 for a
        // 60-pixel-wide bitmap. With a caption, the last argument adds captionWidth - marginY + 3,
        // so marginY cancels out.
        applique.setMargins(false, n + n2 + n3, -1, -1, n4 + this.outer.getInset() + this.marginY + bitmap.getHeight() / 2);
        // getYear counts from 1900 and getMonth from zero, so the key holds the calendar year,
        // month and day without zero padding.
        return this.outer.wrapBitmap(bitmap, this.outer.getCacheKey(this.page, "date " + (this.date.getYear() + 1900) + "-" + (this.date.getMonth() + 1) + "-" + this.date.getDate()), false);
    }
}
