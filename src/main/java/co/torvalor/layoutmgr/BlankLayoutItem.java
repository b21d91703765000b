/*
 * Represents a blank placeholder on an album page. It renders a text-labelled bitmap sized to the
 * item's bounds, keeps that text through XML save and load, and drives a separate range view in
 * the data cache through a handle. loadBlankAt creates the range view and stores the handle, which
 * the later range-view calls pass back to the cache. Bitmap-producing paths all go through
 * loadBlankSized, which sizes the bitmap from the item's current bounds.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.details.util.LocaleUtil;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;

public class BlankLayoutItem
extends LayoutItem {
    private String name;
    /**
     * Key returned by the data cache for the range view. It is null until loadBlankAt runs and
     * again after resetLayout.
     */
    private String handle;
    /**
     * Text last rendered into the bitmap or read from saved XML; toXml writes it back out.
     */
    private String blankText;

    public BlankLayoutItem() {
        if (displayItem != null) {
            displayItem.setType("Blank");
        }
    }

    /**
     * Grid cells the blank spans when added: 2 by 2 on phone layouts and 1 by 1 on tablet layouts.
     * Both values are always equal, so their order in the array does not matter.
     */
    static int[] gridSize() {
        int n;
        int n2;
        boolean bl = LayoutController.isTabletLayout();
        if (!bl) {
            n = 2;
            n2 = 2;
        } else {
            n = n2 = 1;
        }
        return new int[]{n, n2};
    }

    @Override
    public LayoutItem copy() {
        BlankLayoutItem blankLayoutItem = (BlankLayoutItem)super.copyTo(new BlankLayoutItem());
        if (blankLayoutItem == null || !(blankLayoutItem instanceof BlankLayoutItem)) {
            return blankLayoutItem;
        }
        // Only the label, handle and text are copied here. The handle string is shared, so both
        // items address the same range view.
        blankLayoutItem.name = this.name;
        blankLayoutItem.handle = this.handle;
        blankLayoutItem.blankText = this.blankText;
        return blankLayoutItem;
    }

    @Override
    public String toXml(AlbumPageLayout albumPageLayout) {
        if (this.objInfo == null) {
            this.objInfo = new ObjInfo();
        }
        if (this.objInfo == null) {
            return null;
        }
        // Base fields are written first, then the type is set to BLANK and the current text is
        // attached. A serialization failure yields null instead of throwing.
        this.writeBase(albumPageLayout);
        this.objInfo.setType(ObjType.BLANK);
        this.objInfo.setText(this.blankText);
        try {
            String string = this.objInfo.toXml();
            return string;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void init(AlbumPageLayout albumPageLayout, ObjInfo objInfo) {
        if (objInfo == null) {
            return;
        }
        // Base fields and the saved text are restored here without rendering a bitmap.
        this.readBase(albumPageLayout, objInfo);
        this.blankText = objInfo.getText();
        App.layoutController.setItemFloat(this, 0, 0.99f);
    }

    void loadBlankSized(AlbumPageLayout albumPageLayout, String string, int n, int n2, int n3, int n4) {
        // Pixel extents are divided by the page scale, so left 100 and right 500 at scale 2.0 give
        // a width of 200. The key then reads blank-18sp-<text>-200-<height>, so each text and size
        // gets its own cache entry.
        double d = App.layoutController.getPageScale(albumPageLayout);
        int n5 = (int)(1.0 * (double)(n3 - n) / d);
        int n6 = (int)(1.0 * (double)(n4 - n2) / d);
        Bitmap bitmap = null;
        // A failed bitmap creation is swallowed. blankText and the image change only when a bitmap
        // was produced, so a failure keeps the previous state.
        try {
            bitmap = App.dataCache.createBlankBitmap(2, 18.0f, n5, n6);
        }
        catch (Exception e) {
        }
        if (bitmap != null) {
            this.blankText = string;
            this.setImage(albumPageLayout, bitmap, "blank-18sp-" + string + "-" + n5 + "-" + n6);
        }
    }

    void setBlankText(AlbumPageLayout albumPageLayout, String string, boolean bl) {
        // Unless the flag forces it, a null page, empty text or text equal to the current text
        // returns without work. Forcing skips all three checks.
        if (!bl && (albumPageLayout == null || string == null || string.length() <= 0 || string.equals(this.blankText))) {
            return;
        }
        this.loadBlankSized(albumPageLayout, string, (int)this.left, (int)this.top, (int)this.right, (int)this.bottom);
        if (this.bitmap != null) {
            App.layoutController.setItemBitmap(albumPageLayout, this, this.bitmap);
            App.layoutController.setItemFloat(this, 0, 0.99f);
            this.invalidate();
        }
    }

    public void loadBlankAt(AlbumPageLayout albumPageLayout, int[] nArray) {
        App.layoutController.setAllFlags(false, false, false, false);
        App.layoutController.overlay.loadImageFromRect(null, null, nArray, false, true, null, 0);
        // The rect's four entries and the page scale go straight to the cache, and the returned
        // handle is kept for every later range-view call.
        this.handle = App.dataCache.addRangeItem(2, 18.0f, nArray[0], nArray[1], nArray[2], nArray[3], App.layoutController.getPageScale(albumPageLayout));
        App.layoutController.setSelectedItem(this.index);
        App.layoutController.onGlReset();
    }

    @Override
    public void setLabel(String string) {
        this.name = string;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    public void placeBlank(int n, int n2, int n3, int n4) {
        App.dataCache.showBounds(this.handle, n, n2, n3, n4);
    }

    public void reloadBlank(AlbumPageLayout albumPageLayout, boolean bl, boolean bl2, boolean bl3) {
        // With the second flag set, the range view is detached before the reload and removed after
        // it, both with zero delay.
        if (bl2) {
            App.dataCache.removeFromContainerDelayed(this.handle, 0L);
        }
        if (bl) {
            // Re-renders from the current bounds, using the string from LocaleUtil.getLocale() as
            // the text. The third flag decides whether the float setting and invalidate follow.
            this.loadBlankSized(albumPageLayout, LocaleUtil.getLocale(), (int)this.left, (int)this.top, (int)this.right, (int)this.bottom);
            if (this.bitmap != null) {
                App.layoutController.setItemBitmap(albumPageLayout, this, this.bitmap);
                if (bl3) {
                    App.layoutController.setItemFloat(this, 0, 0.99f);
                    this.invalidate();
                }
            }
        }
        if (bl2) {
            App.dataCache.removeViewDelayed(this.handle, 0L);
        }
    }

    public void sizeBlank(int n, int n2, int n3, int n4) {
        App.dataCache.hideBounds(this.handle, n, n2, n3, n4);
    }

    public void addBlank(AlbumPageLayout albumPageLayout) {
        int[] nArray = BlankLayoutItem.gridSize();
        // Grid placement and relayout run first so that loadBlankSized reads the item's updated
        // bounds.
        this.placeOnGrid(albumPageLayout, nArray[0], nArray[1], true);
        App.layoutController.relayout();
        this.loadBlankSized(albumPageLayout, LocaleUtil.getLocale(), (int)this.left, (int)this.top, (int)this.right, (int)this.bottom);
        // Stops only when there is neither a bitmap nor a non-empty name. With a name but no
        // bitmap, the bounds are still applied with a null bitmap.
        if (this.bitmap == null && (this.name == null || this.name.length() <= 0)) {
            return;
        }
        App.layoutController.setItemBitmapBounds(albumPageLayout, this, this.bitmap, this.left, this.top, this.right, this.bottom);
        App.layoutController.setItemFloat(this, 0, 0.99f);
    }

    public void exportBlank() {
        // The range view's text becomes the controller's caption; null or empty text is ignored.
        String string = App.dataCache.getViewText(this.handle);
        if (string == null || string.length() <= 0) {
            return;
        }
        App.layoutController.setCaption(string);
    }

    @Override
    public void setBlankText(String string) {
        this.setBlankText(this.pageLayout, string, false);
    }

    /**
     * Closes the blank editor before the item is lifted for a drag.
     */
    public void resetLayout() {
        if (this.handle != null) {
            // Clearing the handle after scheduling removal makes a second call do nothing.
            App.dataCache.removeViewDelayed(this.handle, 0L);
            this.handle = null;
        }
    }
}
