/*
 * Adds photos and videos to album pages, either from file paths or through a camera view that the
 * data cache opens over a placeholder item. showLayout and loadPageLayout record the placeholder
 * in layout and the camera view's key in path, then register a callback. addPage later tears the
 * placeholder and camera view down, and the query methods at the end read camera state by that
 * same key. File paths are routed by extension: pictures go to addAlbumPaths, and videos go to
 * addMovieItem once a thumbnail loads.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import java.io.File;

public class LayoutInserter {
    /**
     * Key of the camera view returned by addCameraView; ImportCallback also uses it to clear
     * tagged cache entries.
     */
    String path;
    /**
     * Placeholder item the camera view is drawn over.
     */
    private LayoutItem layout;

    /**
     * Thumbnail grid columns: 2, or 3 on tablet layouts.
     */
    static int thumbColumns() {
        int n = 2;
        boolean bl = LayoutController.isTabletLayout();
        if (bl) {
            n = 3;
        }
        return n;
    }

    /**
     * The suffix check accepts only all-lowercase or all-uppercase extensions, so .Jpg and .jpeg
     * are rejected.
     */
    public static boolean isPictureFile(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        }
        if (string.endsWith(".jpg") || string.endsWith(".JPG") || string.endsWith(".png") || string.endsWith(".PNG") || string.endsWith(".bmp") || string.endsWith(".BMP")) {
            return true;
        }
        return false;
    }

    /**
     * Thumbnail grid rows: 2, or 4 on tablet layouts.
     */
    static int thumbRows() {
        int n = 2;
        boolean bl = LayoutController.isTabletLayout();
        if (bl) {
            n = 4;
        }
        return n;
    }

    /**
     * Uses the same case rule as isPictureFile, for .mp4 and .3gp.
     */
    public static boolean isVideoFile(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        }
        if (string.endsWith(".mp4") || string.endsWith(".MP4") || string.endsWith(".3gp") || string.endsWith(".3GP")) {
            return true;
        }
        return false;
    }

    // Grid size for the current orientation; tablets get an extra cell in portrait
    static int[] gridDimensions() {
        int n;
        int n2;
        // The pair is {columns, rows} in landscape but {rows + extra, columns + extra} in
        // portrait. A tablet gives {3, 4} in landscape and {5, 4} in portrait; a phone gives {2,
        // 2} either way.
        boolean bl = LayoutController.isLandscape();
        if (bl) {
            n2 = LayoutInserter.thumbColumns();
        } else {
            n2 = LayoutInserter.thumbRows() + (LayoutController.isTabletLayout() ? 1 : 0);
        }
        if (bl) {
            n = LayoutInserter.thumbRows();
        } else {
            n = LayoutInserter.thumbColumns() + (LayoutController.isTabletLayout() ? 1 : 0);
        }
        return new int[]{n2, n};
    }

    public int addPage(AlbumPageLayout albumPageLayout, boolean bl, boolean bl2, boolean bl3) {
        // The index is read before any removal. It is -1 when there is no placeholder or when the
        // placeholder is the page's last item.
        int n = this.layout != null && (albumPageLayout == null || this.layout.index != albumPageLayout.getLayoutCount() - 1) ? this.layout.index : -1;
        if (App.layoutController.isCameraOpen()) {
            // With the camera open, the second flag set and no recording running, the page, index
            // and the state from stopCameraCapture are saved in insertInfo before the placeholder
            // is removed. Otherwise the tagged entries are cleared and the placeholder is removed
            // directly.
            if (!this.isCached() && bl2) {
                if (albumPageLayout != null) {
                    App.layoutController.insertInfo.page = albumPageLayout;
                }
                if (this.layout != null) {
                    App.layoutController.insertInfo.index = this.layout.index;
                }
                App.layoutController.insertInfo.state = App.dataCache.stopCameraCapture(this.path);
                if (albumPageLayout != null) {
                    App.layoutController.removeItemAndRefresh(albumPageLayout, this.layout, false);
                }
                App.dataCache.clearTaggedDelayed(this.path, 0L);
            } else {
                App.dataCache.clearTaggedDelayed(this.path, 0L);
                if (albumPageLayout != null) {
                    App.layoutController.removeItemAndRefresh(albumPageLayout, this.layout, false);
                }
            }
            if (albumPageLayout != null) {
                albumPageLayout.updatePagingLines();
            }
            App.layoutController.finishEditing(bl);
        }
        // The last flag posts RefreshTask 288 ms later. The flag and busy state are reset whether
        // or not the camera was open.
        if (bl3) {
            App.layoutController.handler.postDelayed(new RefreshTask(this), 288L);
        }
        App.layoutController.setFlag(true);
        App.layoutController.clearBusy();
        return n;
    }

    void showLayout(AlbumPageLayout albumPageLayout, LayoutItem layoutItem, boolean bl) {
        App.layoutController.insertInfo.landscape = LayoutController.isLandscape();
        App.layoutController.clearImportState();
        App.layoutController.setFlag(false);
        // The rect is taken relative to the current scroll so the camera view sits over the item
        // on screen.
        int[] nArray = layoutItem.getRect(albumPageLayout, App.layoutController.getScrollTop());
        this.layout = layoutItem;
        this.path = App.dataCache.addCameraView(false, nArray[0], nArray[1], nArray[2], nArray[3], true, albumPageLayout.getFolderPath(), bl);
        App.layoutController.setCameraOpen();
        App.layoutController.hideProgress();
        // The same flag goes to the camera view and to ImportCallback as fileMode.
        App.dataCache.setBarListener(this.path, new ImportCallback(this, bl, layoutItem, albumPageLayout));
    }

    public void addFile(Main main, AlbumPageLayout albumPageLayout, String string) {
        if (albumPageLayout != null) {
            this.addFileAt(main, albumPageLayout, string, LayoutInserter.thumbColumns(), LayoutInserter.thumbRows());
        }
    }

    public void addFileAt(Main main, AlbumPageLayout albumPageLayout, String string, int n, int n2) {
        this.addFileWithStyle(main, albumPageLayout, string, n, n2, -1);
    }

    public void addFileWithStyle(Main main, AlbumPageLayout albumPageLayout, String string, int n, int n2, int n3) {
        // The overloads fill in defaults in turn: the thumb grid, then style -1, then the
        // controller's path names.
        this.addFileToPage(main, albumPageLayout, string, n, n2, n3, App.layoutController.getPathNames(true));
    }

    public void addFileToPage(Main main, AlbumPageLayout albumPageLayout, String string, int n, int n2, int n3, String[] stringArray) {
        // A null, empty or missing path shows file_does_not_exist. A video whose thumbnail fails
        // to load shows file_has_been_damaged, and other extensions show format_does_not_support.
        if (string == null || string.isEmpty() || !new File(string).exists()) {
            App.layoutController.showToastResource(R.string.file_does_not_exist, false, true);
        } else if (LayoutInserter.isPictureFile(string)) {
            App.layoutController.addAlbumPaths(albumPageLayout, n, n2, string, stringArray, n3);
        } else if (LayoutInserter.isVideoFile(string)) {
            Bitmap bitmap = App.dataCache.loadVideoThumbnail(string);
            if (bitmap == null) {
                App.layoutController.showToastResource(R.string.file_has_been_damaged, false, true);
            } else {
                App.layoutController.addMovieItem(albumPageLayout, n, n2, string, null, bitmap, true, n3);
            }
        } else if (string.length() > 0) {
            App.layoutController.showToastResource(R.string.format_does_not_support, false, true);
        }
    }

    public void loadPageLayout(Main main, AlbumPageLayout albumPageLayout, boolean bl, boolean bl2) {
        if (null == albumPageLayout) {
            return;
        }
        App.layoutController.clearImportState();
        App.layoutController.setFlag(false);
        boolean bl3 = LayoutController.isLandscape();
        App.layoutController.insertInfo.landscape = bl3;
        int[] nArray = LayoutInserter.gridDimensions();
        int n = nArray[0];
        int n2 = nArray[1];
        // An empty path item is added with the orientation's grid. The page's last item is then
        // scrolled into view and kept as the placeholder when it is a PhotoItem.
        App.layoutController.addPathItem(n, n2, "", null);
        LayoutItem layoutItem = App.layoutController.getLayoutOf(albumPageLayout, albumPageLayout.getLayoutCount() - 1);
        if (layoutItem != null) {
            App.layoutController.scrollIntoView(albumPageLayout.displayMode, layoutItem.index, true, 0, false);
        }
        if (layoutItem instanceof PhotoItem) {
            this.layout = (PhotoItem)layoutItem;
        }
        int[] nArray2 = this.layout.getRect(null, 0);
        int n3 = App.layoutController.getScrollTop();
        int n4 = albumPageLayout.getTopOffset();
        // Page coordinates become screen coordinates by adding the page's top offset and
        // subtracting the scroll, so top 300, offset 50 and scroll 120 give 230.
        this.path = App.dataCache.addCameraView(App.layoutController.isFirstTimeStep(2), nArray2[0], nArray2[1] + n4 - n3, nArray2[2], nArray2[3] + n4 - n3, bl2, albumPageLayout.getFolderPath(), bl);
        App.layoutController.setCameraOpen();
        App.layoutController.hideProgress();
        App.dataCache.setBarListener(this.path, new InsertCallback(this, albumPageLayout, n, n2));
    }

    public void addPageLayout(Main main, AlbumPageLayout albumPageLayout, boolean bl, boolean bl2, int n) {
        // A negative index takes the camera path through loadPageLayout; otherwise a placeholder
        // is built and placed at that index.
        if (n < 0) {
            this.loadPageLayout(main, albumPageLayout, bl, bl2);
        } else {
            if (bl) {
                this.layout = new PhotoItem();
            } else {
                this.layout = new VideoItem();
            }
            // The placeholder carries a 10 by 10 white bitmap, cached under white-10-10.
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.WHITE);
            this.layout.setImage(albumPageLayout, bitmap, "white-" + bitmap.getWidth() + "-" + bitmap.getHeight());
            int[] nArray = LayoutInserter.gridDimensions();
            this.layout.placeOnGridAt(albumPageLayout, nArray[0], nArray[1], false, n);
            this.showLayout(albumPageLayout, this.layout, bl);
        }
    }

    public void addFileToCurrent(Main main, String string) {
        this.addFile(main, App.layoutController.getCurrentAlbum(), string);
    }

    /**
     * These four calls read or set camera state under path, so they depend on showLayout or
     * loadPageLayout having run first.
     */
    public void setShown(boolean bl) {
        App.dataCache.setCameraPhotoMode(this.path, bl);
    }

    public boolean isLoaded() {
        return App.dataCache.isPhotoMode(this.path);
    }

    public boolean isCached() {
        return App.dataCache.isCameraRecording(this.path);
    }

    public boolean isDamaged() {
        return App.dataCache.isBackCamera(this.path);
    }
}
