/*
 * A text memo laid out on an album page. Its color is a single index into several parallel tables
 * of names, backgrounds and icons. Its content is written to and read from ObjInfo XML. Editing
 * happens through a view created in the shared data cache and tracked by handle and sourceId.
 * refreshText() places a new memo, while activate() and scrollToItem() start an edit. MemoSyncTask
 * re-renders the memo when its text, size or color no longer match the saved snapshot, and
 * restoreSnapshot() ends editing and releases both editor handles.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;
import co.torvalor.album.ThumbnailEntry;

public class MemoItem extends LayoutItem {
    /**
     * Layout type code passed with every media item the memo registers in the data cache.
     */
    static int layoutType = 19;

    /**
     * Index i of colorNames, bgDrawables, selectedIcons and unselectedIcons all describe the same
     * color, so the four tables must keep the same order and length. colorIndex must stay within 0
     * to 5, or the lookups throw ArrayIndexOutOfBoundsException.
     */
    public static String[] colorNames = new String[]
            {"yellow", "gray", "pink", "green", "orange", "blue"};

    static int[] bgDrawables = new int[]
            {R.drawable.memo_bg_yellow,
             R.drawable.memo_bg_gray,
             R.drawable.memo_bg_pink,
             R.drawable.memo_bg_green,
             R.drawable.memo_bg_orange,
             R.drawable.memo_bg_blue};

    static int[] selectedIcons = new int[]
            {R.drawable.memo_icon_yellow_selected,
             R.drawable.memo_icon_gray_selected,
             R.drawable.memo_icon_pink_selected,
             R.drawable.memo_icon_green_selected,
             R.drawable.memo_icon_orange_selected,
             R.drawable.memo_icon_blue_selected};

    static int[] unselectedIcons = new int[]
            {R.drawable.memo_icon_yellow_un_selected,
             R.drawable.memo_icon_gray_un_selected,
             R.drawable.memo_icon_pink_un_selected,
             R.drawable.memo_icon_green_un_selected,
             R.drawable.memo_icon_orange_un_selected,
             R.drawable.memo_icon_blue_un_selected};

    /**
     * The saved* fields hold the text, column span, row span and color last rendered into the
     * bitmap. MemoSyncTask compares them with the current values to decide whether to render
     * again.
     */
    private String label;
    /**
     * sourceId is set by MemoAnimTask and handle by createFromRect(). Both name entries in the
     * data cache, and clearState() resets both to null.
     */
    String sourceId;
    String handle;
    String text = "";
    String savedText = "";
    int colorIndex = 0;
    int savedWidth = 0;
    int savedHeight = 0;
    int savedColorIndex = 0;

    public MemoItem() {
        if (displayItem != null) {
            displayItem.setType("Text");
        }
    }

    /**
     * Returns {width, height} in grid cells: 2 by 2, or 2 by 4 when the layout is a tablet layout.
     */
    static int[] getCellSize() {
        return new int[]{2, !LayoutController.isTabletLayout() ? 2 : 4};
    }

    public static int getIconRes(int colorIndex, boolean selected) {
        return (selected ? selectedIcons : unselectedIcons)[colorIndex];
    }

    public static String getBgResName(int colorIndex) {
        return "memo_bg_" + colorNames[colorIndex];
    }

    public static int getBgRes(int colorIndex) {
        return bgDrawables[colorIndex];
    }

    /**
     * Copies the memo-specific fields on top of whatever copyTo() fills in on the new MemoItem.
     */
    @Override
    public LayoutItem copy() {
        MemoItem memoItem = (MemoItem) copyTo(new MemoItem());
        if (memoItem != null && (memoItem instanceof MemoItem)) {
            memoItem.text = text;
            memoItem.savedText = savedText;
            memoItem.label = label;
            memoItem.savedHeight = savedHeight;
            memoItem.savedWidth = savedWidth;
            memoItem.colorIndex = colorIndex;
            memoItem.savedColorIndex = savedColorIndex;
            memoItem.sourceId = sourceId;
            memoItem.handle = handle;
        }
        return memoItem;
    }

    /**
     * Stores the color by name rather than by index, so init() can map it back with
     * indexOfColor(). Any exception during serialization results in null.
     */
    @Override
    public String toXml(AlbumPageLayout layout) {
        if (objInfo == null) {
            objInfo = new ObjInfo();
        }
        if (objInfo != null) {
            writeBase(layout);
            objInfo.setType(ObjType.TEXT);
            objInfo.setText(text);
            objInfo.setCondition(colorNames[colorIndex]);
            try {
                return objInfo.toXml();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sets the saved snapshot equal to the values just loaded, so a later sync with change
     * checking does not re-render an unchanged memo.
     */
    @Override
    public void init(AlbumPageLayout layout, ObjInfo objInfo) {
        if (objInfo != null) {
            readBase(layout, objInfo);
            text = objInfo.getText();
            savedText = text;
            colorIndex = indexOfColor(objInfo.getCondition());
            savedColorIndex = colorIndex;
            savedWidth = colSpan;
            savedHeight = rowSpan;
        }
    }

    /**
     * The placement and bitmap updates are made between onEditStart() and onEditEnd(). Note that
     * the height from getCellSize() is passed before the width to placeOnGrid(). When fromBundle
     * is set, the current item index is moved to the maximum scroll position and an edit starts
     * there.
     */
    public void refreshText(AlbumPageLayout layout, String textKey, boolean fromBundle) {
        text = textKey;
        savedText = text;
        App.layoutController.onEditStart();
        int[] size = getCellSize();
        int w = size[0];
        int h = size[1];
        placeOnGrid(layout, h, w, false);
        savedWidth = w;
        savedHeight = h;
        bitmapKey = resolveResource(layout, getBgResName(colorIndex));
        Bitmap bitmap = BitmapFactory.decodeResource(App.instance.getResources(), getBgRes(colorIndex));
        App.layoutController.setItemBitmap(layout, this, bitmap);
        App.layoutController.setItemIndex(this, 1);
        if (fromBundle) {
            int max = App.layoutController.getMaxScroll(layout);
            App.layoutController.setCurrentItemIndex(max);
            scrollToItem(layout, max);
        }
        App.layoutController.onEditEnd();
    }

    /**
     * The constructor arguments of MemoSyncTask are in a different order: scroll becomes its
     * isRemote flag and doUpdate becomes its checkChanged flag.
     */
    public void scheduleUpdate(AlbumPageLayout layout, boolean doUpdate, boolean scroll) {
        App.layoutController.handler.post(new MemoSyncTask(this, scroll, doUpdate, layout));
    }

    /**
     * geo must hold at least four values, which are passed on as the four rectangle coordinates.
     * The handle returned here is later used by applyBounds(), storeBounds(), changeColor() and
     * restoreSnapshot().
     */
    public void createFromRect(AlbumPageLayout layout, int[] geo) {
        App.layoutController.setAllItemsWithIndex(false, false, false, false, true, colorIndex);
        App.layoutController.overlay.loadImageFromRect(null, null, geo, false, true, null, 0);
        handle = App.dataCache.addAltMediaItem(text, 2, layoutType, geo[0], geo[1], geo[2], geo[3],
                App.layoutController.getPageScale(layout), colorIndex);
        App.layoutController.setItemIndex(this, 1);
        App.layoutController.showHint(layout, this, App.instance.getString(R.string.double_tap_to_edit));
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A null, empty or unknown name falls back to index 0, the first color. For example, "pink"
     * gives 2 and "purple" gives 0.
     */
    int indexOfColor(String str) {
        if (str == null || str.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < colorNames.length; i++) {
            if (str.equals(colorNames[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Falls back to bitmapKey when no label has been set.
     */
    @Override
    public String getLabel() {
        if (label != null && !label.isEmpty()) {
            return label;
        }
        return bitmapKey;
    }

    /**
     * Both this method and storeBounds() forward the rectangle to the data cache for the current
     * handle.
     */
    public void applyBounds(int left, int top, int right, int bottom) {
        App.dataCache.showBounds(handle, left, top, right, bottom);
    }

    /**
     * The saved color is updated together with the current color. A later MemoSyncTask therefore
     * does not re-render for this color change, since this method re-renders immediately.
     */
    public void changeColor(AlbumPageLayout layout, int newIndex) {
        if (newIndex == colorIndex) {
            return;
        }
        colorIndex = newIndex;
        App.dataCache.setTextBackground(handle, newIndex);
        savedColorIndex = newIndex;
        refreshBitmap(layout, "text", App.dataCache.getViewText(handle));
        if (bitmap != null) {
            App.layoutController.setItemBitmap(layout, this, bitmap);
            App.layoutController.setItemIndex(this, 1);
            layout.markDirty();
        }
    }

    public void storeBounds(int left, int top, int right, int bottom) {
        App.dataCache.hideBounds(handle, left, top, right, bottom);
    }

    /**
     * Does nothing if the item at scrollPos is absent or not a memo. The first candidate target
     * scrolls just far enough for the item's top plus a margin to show above the view bottom. For
     * example, on a phone with density 2, the margin is 336 and scrollBottom is 36. With item.top
     * 1000, a top offset of 100 and a view height of 1200, the target is 1436 - 1200 + 36 = 272.
     */
    public void scrollToItem(AlbumPageLayout layout, int scrollPos) {
        App.layoutController.showOverlay();
        App.layoutController.hideOverlay();
        LayoutItem item = App.layoutController.getLayoutOf(layout, scrollPos);
        if (item == null || !(item instanceof MemoItem)) {
            return;
        }
        int prevScroll = App.layoutController.getScrollTop();
        App.layoutController.hideProgress();
        App.layoutController.setPendingIndex(layout.displayMode);
        App.layoutController.setPendingSubIndex(scrollPos);
        float density = LayoutController.getDensity();
        boolean tablet = LayoutController.isTabletLayout();
        int scrollTop = tablet ? (int) (588.0f * density) : (int) (168.0f * density);
        if (LayoutController.isTabletScreen()) {
            scrollTop = (int) (438.0f * density);
        }
        int scrollBottom = tablet ? (int) (28.0f * density) : (int) (18.0f * density);
        int layoutTop = layout.getTopOffset();
        int yEnd = scrollTop + ((int) item.top) + layoutTop;
        int viewHeight = App.layoutController.getViewHeight();
        int targetY = (yEnd - viewHeight) + scrollBottom;
        int scrollTop2 = App.layoutController.getScrollTop();
        // If that target is not below the current scroll, the item's top (minus scrollBottom) is
        // compared with the old scroll. With a top of 1064 and a scroll of 1200, the target
        // becomes max(1064, getOffsetFor(true)). With a scroll of 400, the current scroll is kept.
        if (targetY <= prevScroll) {
            if (item.top + layoutTop - scrollBottom < prevScroll) {
                targetY = Math.max(((int) item.top) + layoutTop - scrollBottom,
                        App.layoutController.getOffsetFor(true));
            } else {
                targetY = scrollTop2;
            }
        }
        App.layoutController.scrollToLocation(0, targetY, true, false, 288);
        // The 220 ms delay lets the scroll start before MemoAnimTask runs. The task is given
        // targetY as its old top and the page's top offset as its new top.
        App.layoutController.handler.postDelayed(new MemoAnimTask(this, item, layout, targetY, layoutTop), 220L);
        App.layoutController.setMemoEditing();
        App.layoutController.setGlPaused(true);
    }

    /**
     * When the overlay layout is ready, only the selection is refreshed. Otherwise a sync without
     * change checking is posted and the edit scroll starts.
     */
    public void activate(AlbumPageLayout layout, int scrollPos) {
        if (App.layoutController.overlay.isLayoutReady()) {
            App.layoutController.refreshSelection(true, true);
            return;
        }
        scheduleUpdate(layout, false, true);
        scrollToItem(layout, scrollPos);
    }

    /**
     * Takes the edited text from the thumbnail entry registered under sourceId, re-rendering only
     * if that text differs from the current text. It then tears down editing. clearState() must
     * run after both removal calls, because those calls still use sourceId and handle.
     */
    public void restoreSnapshot(AlbumPageLayout layout, boolean doSync) {
        ThumbnailEntry bookmark = App.dataCache.getThumbnailEntry(sourceId);
        if (bookmark != null && bookmark.path != null && !bookmark.path.equals(text)) {
            text = bookmark.path;
            savedText = text;
            refreshBitmap(layout, "text", bookmark.bitmap);
            App.layoutController.setItemBitmap(layout, this, bitmap);
            App.layoutController.setItemIndex(this, 1);
            layout.markDirty();
        }
        App.layoutController.finishEditing(doSync);
        App.dataCache.removeFromContainerDelayed(sourceId, 0L);
        App.dataCache.removeViewDelayed(handle, 0L);
        App.layoutController.onEditEnd();
        if (doSync) {
            App.layoutController.notifyRowChanged(0);
        }
        App.layoutController.clearBusy();
        clearState(layout);
        App.layoutController.setGlPaused(false);
        App.layoutController.setVisible(false);
        App.layoutController.releaseTouch(layout);
    }

    public String getText() {
        return this.text;
    }

    /**
     * Sets the background drawable named resName as the item bitmap and returns its key.
     */
    String resolveResource(AlbumPageLayout layout, String resName) {
        int id = App.instance.getResources().getIdentifier(resName, "drawable", App.instance.getPackageName());
        // getIdentifier returns 0 when no such drawable exists. In that case no image is set, but
        // the cache key is still returned.
        if (id != 0) {
            setImage(layout, BitmapFactory.decodeResource(App.instance.getResources(), id), resName);
        }
        return getCacheKey(layout, resName);
    }

    /**
     * Forgets the editor handles once editing has ended.
     */
    void clearState(AlbumPageLayout layout) {
        handle = null;
        sourceId = null;
    }

    /**
     * Posts a sync with change checking and without the isRemote bracketing, on the inherited
     * pageLayout.
     */
    @Override
    public void finishLayout() {
        scheduleUpdate(pageLayout, true, false);
    }
}
