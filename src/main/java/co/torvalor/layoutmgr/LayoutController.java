/*
 * Coordinates the album grid screen: setSize turns the view width into grid metrics (margins, cell
 * width, gaps, content top), computeBounds maps grid rows and columns to layout coordinates, and
 * getPageScale divides those into GL surface units for render items. Album data, scrolling, the
 * edit overlay, animations and touch live in AlbumController, ScrollController,
 * LayoutPartController, TransitionController and ItemDragHandler, and most methods here forward to
 * them behind null checks. Two integers carry shared state: mode (0 idle, 1 selecting, 2 editing)
 * and state (0 free, 1 to 11 for sub-tasks such as camera, memo, header date or video). Static
 * helpers reach the running instance through App.layoutController, so it must be set before they
 * run. The expected order is the constructor, attach, initViews, then setSize, whose first call
 * after attach loads the grid.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import co.torvalor.album.ImportNotifier;
import co.torvalor.details.util.LocaleUtil;
import co.torvalor.details.util.PhotoUtils;
import co.torvalor.display.Album;
import co.torvalor.display.ItemState;
import co.torvalor.display.LayoutHost;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.display.PictureTiles;
import co.torvalor.gallery3d.app.Gallery;
import co.torvalor.picture.BmpMgr;
import co.torvalor.picture.PictureEntry;
import co.torvalor.setting.SettingAcer;
import co.torvalor.ui.ProgressReporter;
import co.torvalor.theme.ThemeChooserDialog;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.ImportProgressDialog;
import com.galdador.android.lifeimage.LoadingDialog;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.QuickSorter;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class LayoutController
{
	static String savePhotoUrlKey = "savePhotoUrl";
	static String savePhotoCaptionKey = "savePhotoCaption";
	/**
	 * All in layout pixels and set by setSize from the view width. pageWidth is one grid cell and
	 * pageGap the gap between cells, so getPageStep is the distance from one cell's origin to the
	 * next; contentTop is where row 0 starts and edgeGap the gap between the header band and row
	 * 0.
	 */
	double pageGap, pageWidth, leftMargin, halfMargin, contentTop, edgeGap;
	co.torvalor.firsttime.FirstTimeTracker firstTimeTracker;
	LoadingDialog headerHolder;
	/**
	 * -1 means nothing pending; pendingIndex and pendingSubIndex name the album and item that
	 * toggleSelectedItem and applyZoomFlag act on.
	 */
	int pendingIndex = -1;
	/**
	 * Holds the value insertSelected returned in onStart; onResume passes it to startGalleryAt and
	 * then puts it back to -1.
	 */
	int pendingOrientation = -1;
	int pendingSubIndex = -1;
	/**
	 * Cached by getDisplayMetrics and reread whenever the current orientation differs from
	 * isLandscapeFlag.
	 */
	private DisplayMetrics cachedMetrics;

	/**
	 * 0 idle, 1 selecting, 2 editing, as read by isIdleState, isSelectingState and isEditingState;
	 * kept apart from state.
	 */
	private int mode = 0;
	/**
	 * 0 means free (isNotBusy); the setters below store 1 to 11, for example 6 camera open, 7 memo
	 * editing, 8 header editing and 11 video playing. Being one int, only one sub-state is held at
	 * a time.
	 */
	int state = 0;
	int headerOffset;
	int topPadding;
	double hintSize;
	float scaleFactor;

	ScrollController scrollController;
	AlbumController adapter;
	int currentAlbumIndex = -1;
	int currentItemIndex = -1;
	AlbumPageLayout pendingAlbum;
	int pendingPosition;
	String[] pendingPaths;
	ImportProgressDialog progressDialog;
	Handler handler;
	Context context;
	/**
	 * tabletCached means something only once tabletChecked is true; isTabletLayout fills both on
	 * its first call and then keeps the answer.
	 */
	private boolean tabletCached = true;
	private boolean tabletChecked = false;
	ImportNotifier importTask;
	int viewWidth;
	LayoutPartController overlay;
	/**
	 * Album index that getCurrentIndex returns when there is no touchController.
	 */
	int fallbackIndex = -1;
	int albumSpacing = 0;
	int viewHeight;
	/**
	 * 1 means unzoomed; handleItemTap and refreshCaption act only at exactly 1.
	 */
	float zoomLevel = 1.0F;
	/**
	 * True after construction and after attach; the next setSize with a changed width consumes it
	 * and takes the full loading path, later widths take the relayout path.
	 */
	boolean firstLayout = true;
	LayoutLoader gestureHelper;
	ItemDragHandler touchController;
	LayoutInserter actionHandler;
	boolean wasLandscape = true;
	/**
	 * Orientation that cachedMetrics was read in.
	 */
	boolean isLandscapeFlag = true;
	public FadingEdgeScrollView scrollView;
	boolean scrollToImported = false;
	boolean cancelled = false;
	/**
	 * Checked between the steps of importFiles; once true the loop stops before the next item is
	 * added.
	 */
	boolean stopRequested = false;
	public boolean visible = true;
	public int requestCode;
	/**
	 * Request id of the latest scheduleRefresh, seeded in setSize from the saved frame index;
	 * refreshRow keeps going only while its frameIndex still equals this.
	 */
	int lastRequestId = -1;
	/**
	 * Set by shutdown and cleared by onResume; while true, onStart does nothing and refreshRow
	 * stops.
	 */
	boolean busy = false;
	int selectedItem = -1;
	/**
	 * Set in onStart when the camera state is active and canUndo is false, together with
	 * pendingFlagA and pendingFlagB; onResume replays them through startGalleryAt.
	 */
	public boolean pendingRestart = false;
	boolean pendingFlagA = true;
	boolean pendingFlagB = true;
	boolean unused = false;
	TransitionController animator;
	/**
	 * Number of grid columns in the cell-width formula; initViews sets 8 on tablets and 4
	 * otherwise, so it must run before setSize.
	 */
	int pagesPerRow = 8;
	co.torvalor.display.PhotoItem lastFocusedView;
	boolean canNavigate = true;
	InsertInfo insertInfo = new InsertInfo();
	ImportStatus importStatus = new ImportStatus();

	/**
	 * Handler() binds to the calling thread's Looper, so the controller must be built on a thread
	 * that has one; posted toasts and relayouts run on that thread.
	 */
	public LayoutController()
	{
		handler = new Handler();
		gestureHelper = new LayoutLoader();
		touchController = new ItemDragHandler(this);
		actionHandler = new LayoutInserter();
		animator = new TransitionController(this);
	}

	/**
	 * Rounds half-up to digits decimal places through the decimal string of value, so 2.5 gives 3
	 * and 0.125 with 2 digits gives 0.13; negative digits count as 0. NaN or infinity give a
	 * string BigDecimal rejects, and value is returned unchanged.
	 */
	private double roundScale(double value, int digits)
	{
		if (digits < 0)
			digits = 0;
		try
		{
			return new BigDecimal(Double.toString(value)).divide(new BigDecimal("1"), digits, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		catch (Exception | StackOverflowError localException)
		{
			return value;
		}
	}

	/**
	 * Picks the decode size for a picture. The requested size is divided by getPageScale to turn
	 * layout units into surface units. The width is capped at the longer screen side, halved when
	 * halfSize is set. The result is then fitted to the file's real bounds. The decode runs only
	 * when a picture entry exists for the path; otherwise the method returns null.
	 */
	static BmpMgr loadBitmapMgr(String path, int width, int height, boolean halfSize, String caption, String sourcePath)
	{
		BmpMgr result = null;
		if ((path != null) && (!path.isEmpty()))
		{
			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			// Only the file's size is read here; the pixels are decoded later through the picture
			// entry.
			localOptions.inJustDecodeBounds = true;
			DisplayMetrics dm = getDisplayMetrics();
			// The longer screen side in pixels, the same in either orientation.
			int maxWidth = Math.max(dm.widthPixels, dm.heightPixels);
			if (halfSize)
				maxWidth /= 2;
			double d = App.layoutController.getPageScale(null);
			// Example: width 800, height 600 and page scale 0.5 give 1600 by 1200 surface pixels;
			// on a 1920-wide screen that fits, so the box is 1600 by 1200. With halfSize the cap
			// is 960, and the height becomes 600 * 960 / 800 = 720.
			int scaledWidth = (int) (width * 1.0D / d);
			int maxHeight = (int) (height * 1.0D / d);
			if (scaledWidth > maxWidth)
				maxHeight = height * maxWidth / width;
			else
				maxWidth = scaledWidth;
			// When the file cannot be read, BitmapFactory reports -1 for both sizes, and the
			// positive-size check below then skips the load.
			BitmapFactory.decodeFile(path, localOptions);
			int outWidth = localOptions.outWidth;
			int outHeight = localOptions.outHeight;
			// Fits the file into the box keeping its aspect ratio: a 4000 by 3000 file in a 1600
			// by 1200 box gives 1600 by 1200. A file no wider than the box keeps its own size, so
			// small pictures are not enlarged.
			if (outWidth > maxWidth)
			{
				int fittedHeight = outHeight * maxWidth / outWidth;
				if (fittedHeight < maxHeight)
				{
					if (outHeight > maxHeight)
						maxWidth = outWidth * maxHeight / outHeight;
					else
					{
						maxHeight = outHeight;
						maxWidth = outWidth;
					}
				}
				else
					maxHeight = fittedHeight;
			}
			else
			{
				maxHeight = outHeight;
				maxWidth = outWidth;
			}
			if ((maxWidth > 0) && (maxHeight > 0))
			{
				// keep at least 65 pixels on the shorter side
				if ((maxWidth < 65) || (maxHeight < 65))
					if (maxWidth < maxHeight)
					{
						// Example: a 100 by 400 file fitted to 30 by 120 becomes 65 wide and 400 *
						// 65 / 100 = 260 high; the ratio comes from the file, not from the box.
						maxWidth = 65;
						maxHeight = outHeight * 65 / outWidth;
					}
					else
					{
						maxHeight = 65;
						maxWidth = outWidth * 65 / outHeight;
					}
				// The scaled manager is built from the entry registered for this path, caption and
				// source path; without an entry the result stays null.
				PictureEntry info = App.pictureManager.getEntryByPath(path, caption, sourcePath);
				if (info != null)
					result = info.source.getScaledManager(maxWidth, maxHeight, 100);
			}
		}
		return result;
	}

	/**
	 * Quiet when quiet is true, otherwise UnVisiable, which isViewVisible treats as hidden; a null
	 * item or style is ignored.
	 */
	static void applyQuietState(co.torvalor.display.PhotoItem item, boolean quiet)
	{
		if (item != null)
		{
			PictureTiles d = item.getStyle();
			if (d != null)
			{
				d.setQuality(quiet ? ItemState.Quiet : ItemState.UnVisiable);
			}
		}
	}

	/**
	 * Appends the resolved path and caption of the item at i when it is a photo or video; other
	 * item kinds add nothing, so both lists stay aligned entry for entry. Paths that begin with
	 * Photo/ are relative to the album's Photo folder and are made absolute under App.lifeImageDir
	 * with the sanitized album name.
	 */
	private void collectPaths(AlbumPageLayout layout, LinkedList srcPaths, LinkedList folder, int i)
	{
		LayoutItem itemAt = this.getLayoutOf(layout, i);
		if (itemAt instanceof PhotoItem)
		{
			if (srcPaths != null)
			{
				String resolvePath = ((PhotoItem) itemAt).resolvePath(layout);
				if (resolvePath.indexOf("Photo/") == 0)
					resolvePath = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(layout.albumName) + "/" + "Photo" + "/" + resolvePath;
				srcPaths.add(resolvePath);
			}
			if (folder != null)
				folder.add(((PhotoItem) itemAt).getCaption());
		}
		else if (itemAt instanceof VideoItem)
		{
			if (srcPaths != null)
			{
				String resolvePath = ((VideoItem) itemAt).resolvePath(layout);
				if (resolvePath.indexOf("Photo/") == 0)
					resolvePath = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(layout.albumName) + "/" + "Photo" + "/" + resolvePath;
				srcPaths.add(resolvePath);
			}
			if (folder != null)
				folder.add(((VideoItem) itemAt).getCaption());
		}
	}

	/**
	 * True only inside the open interval from 6.78 to 6.94; isTabletLayout also accepts values of
	 * 7.18 and above.
	 */
	public static boolean isTabletRatio(double screenDiagonal)
	{
		return (screenDiagonal > 6.78D) && (screenDiagonal < 6.94D);
	}

	static boolean isViewVisible(co.torvalor.display.PhotoItem item)
	{
		return (item != null) && (item.getStyle() != null) && (item.getStyle().getQuality() != ItemState.UnVisiable);
	}

	/**
	 * Prefers metrics from the default display, cached on App.layoutController and refreshed after
	 * a rotation; before App.instance exists it falls back to the system resources' metrics. With
	 * App.instance set, App.layoutController must already exist.
	 */
	public static DisplayMetrics getDisplayMetrics()
	{
		DisplayMetrics result;
		if (App.instance != null)
		{
			boolean landscape = isLandscape();
			if ((App.layoutController.cachedMetrics == null) || (App.layoutController.isLandscapeFlag != landscape))
			{
				App.layoutController.isLandscapeFlag = landscape;
				WindowManager wm = (WindowManager) App.instance.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dmt = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dmt);
				App.layoutController.cachedMetrics = dmt;
			}
			result = App.layoutController.cachedMetrics;
		}
		else
		{
			result = android.content.res.Resources.getSystem().getDisplayMetrics();
		}
		return result;
	}

	public static float getDensity()
	{
		return getDisplayMetrics().density;
	}

	/**
	 * Gives the left margin setSize uses: w / 11.8518518 on tablet layouts, otherwise w / 18 in
	 * integer division, so 1080 gives 60.
	 */
	public static float toDp(int vC)
	{
		float dp;
		if (isTabletLayout())
			dp = (float) (vC / 11.8518518D);
		else
			dp = vC / 18;
		return dp;
	}

	public static float getScaledDensity()
	{
		return getDisplayMetrics().scaledDensity;
	}

	/**
	 * Pixel diagonal divided by densityDpi, the diagonal in inches at the reported dpi. Example:
	 * 1280 by 800 at 213 dpi gives about 1509 / 213 = 7.09, below 7.18 and outside the 6.78 to
	 * 6.94 band, so isTabletLayout answers false.
	 */
	public static double getScreenDiagonal()
	{
		DisplayMetrics dm = getDisplayMetrics();
		double result = Math.sqrt(Math.pow(dm.widthPixels, 2D) + Math.pow(dm.heightPixels, 2D));
		return result / dm.densityDpi;
	}

	public static boolean isTabletScreen()
	{
		return isTabletRatio(getScreenDiagonal());
	}

	/**
	 * Decided once per controller and cached, so later calls agree with the first; the diagonal is
	 * the same in both orientations.
	 */
	public static boolean isTabletLayout()
	{
		if (!App.layoutController.tabletChecked)
		{
			App.layoutController.tabletChecked = true;
			double screenDiagonal = getScreenDiagonal();
			if ((screenDiagonal >= 7.18D) || (isTabletRatio(screenDiagonal)))
				App.layoutController.tabletCached = true;
			else
				App.layoutController.tabletCached = false;
		}
		return App.layoutController.tabletCached;
	}

	public static boolean isLandscape()
	{
		return App.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public float getHalfMargin()
	{
		return (float) halfMargin;
	}

	public double getPageStep()
	{
		return pageWidth + pageGap;
	}

	public int getTopPadding()
	{
		return topPadding;
	}

	public int getViewWidth()
	{
		return viewWidth;
	}

	public int getViewHeight()
	{
		return viewHeight;
	}

	int getBarCount()
	{
		int overlayCount = 0;
		if (overlay != null)
			overlayCount = overlay.getEditPadding();
		return overlayCount;
	}

	public void hideOverlay()
	{
		if (overlay != null)
			overlay.hideLayout();
	}

	public void showOverlay()
	{
		if (overlay != null)
			overlay.showLayout();
	}

	void pauseOverlay()
	{
		if (overlay != null)
			overlay.pauseLayout();
	}

	public void requestRefresh()
	{
		if (context != null)
			((Main) context).scheduleRefresh();
	}

	public void onReleased()
	{/* Stub */
	}

	/**
	 * In header editing (state 8) the action deletes through the data cache's dialog; in any other
	 * state the adapter confirms its pending work. Both branches do nothing without an adapter.
	 */
	public void confirmAction()
	{
		if (isHeaderEditing())
		{
			if (adapter != null)
				App.dataCache.showDeleteDialog(context, new ViewListener(this));
		}
		else
		{
			if (adapter != null)
				adapter.confirm();
		}
	}

	/**
	 * Rows per page: 8 when the share-grid setting is 0, else 14; getRowScale and computeItemCount
	 * split the grid into pages with it.
	 */
	int getEdgeWidth()
	{
		int edgeWidth = SettingAcer.getShareGrid(App.instance) == 0 ? 8 : 14;
		return edgeWidth;
	}

	public void updatePagingAll()
	{
		for (int i = 0; i < getItemCount(); i++)
			getAlbum(i).updatePagingLines();
	}

	public void clearAllPagingLines()
	{
		for (int i = 0; i < getItemCount(); i++)
			getAlbum(i).clearPagingLines();
	}

	public float getZoomLevel()
	{
		return zoomLevel;
	}

	public void markTouch()
	{
		if (scrollController != null)
			scrollController.markTouchTime();
	}

	public void finishTransition()
	{
		if (animator != null)
			animator.finish();
	}

	public int getScrollTop()
	{
		int scrollTop = scrollController != null ? scrollController.getOffsetY() : 0;
		return scrollTop;
	}

	public void syncScroll()
	{
		if (scrollController != null)
			scrollController.syncOffsetFromRenderer();
	}

	public void abortScroll()
	{
		if (scrollController != null)
			scrollController.abortScroll();
	}

	void stopAutoScroll()
	{
		if (scrollController != null)
			scrollController.stopAutoScroll();
	}

	public void invalidateLayout()
	{/* Stub */
	}

	public void onGlReset()
	{
		MyGLRenderer.requestRender();
	}

	/**
	 * Only state 0 counts as not busy; any sub-state set below makes this false.
	 */
	public boolean isNotBusy()
	{
		return state == 0;
	}

	public void clearBusy()
	{
		state = 0;
	}

	/**
	 * Width of scale cells side by side including the gaps between them: 3 cells of width 100 with
	 * gap 10 give 300 + 20 = 320. A fraction below 1 gives part of a cell without gap, and 0 or
	 * less gives 0.
	 */
	public double getScaledWidth(float scale)
	{
		double result = 0.0D;
		if (scale >= 1)
			result = pageWidth * scale + pageGap * (scale - 1);
		else if (scale > 0)
			result = pageWidth * scale;
		return result;
	}

	/**
	 * Ratio of GL surface width to album width; layout coordinates are divided by it to get
	 * surface ones. A null layout falls back to the last album, and with no album or album data
	 * the scale is 1.
	 */
	public double getPageScale(AlbumPageLayout layout)
	{
		double result = 1;
		if (layout == null)
			layout = getAlbum(getItemCount() - 1);
		if ((layout != null) && (layout.album != null))
			result = (1.0D * MyGLRenderer.screenWidth) / layout.album.getWidth();
		return result;
	}

	/**
	 * Returns a y coordinate, not a factor: the midpoint between the bottom of the last row of
	 * page row and the top of the first row of the next page. With 8 rows per page and row 0, that
	 * lies between the bottom of grid row 7 and the top of grid row 8.
	 */
	public float getRowScale(AlbumPageLayout layout, int row)
	{
		int halfW = getEdgeWidth();
		float[] y = computeBounds(layout, halfW * (row + 1) - 1, 0, 1, 1);
		float h = y[3];
		y = computeBounds(layout, halfW * (row + 1), 0, 1, 1);
		float scale = (h + y[1]) / 2F;
		return scale;
	}

	/**
	 * Rounds half-up to a whole number, then clamps to the range: with 0 and 7, 3.6 gives 4, 9.2
	 * gives 7 and -1 gives 0. Anything at or below minimum yields minimum.
	 */
	int clampToRange(double value, int minimum, int maximum)
	{
		int dpW = (int) roundScale(value, 0);
		if (dpW > minimum)
			if (dpW <= minimum || dpW > maximum)
				dpW = maximum;
			else
				dpW = (int) roundScale(value, 0);
		else
			dpW = minimum;
		return dpW;
	}

	/**
	 * check true uses the item's row limits, false its column limits, both narrowed by the given
	 * range; a null item yields 1.
	 */
	int clampToItem(double value, int minimum, int maximum, LayoutItem item, boolean check)
	{
		int result = 1;
		if (item != null)
		{
			int min = check ? item.minRows : item.minCols;
			int max = check ? item.maxRows : item.maxCols;
			result = clampToRange(value, Math.max(minimum, min), Math.min(maximum, max));
		}
		return result;
	}

	/**
	 * Turns a view y into album coordinates by adding the scroll top and subtracting the album's
	 * top offset, then returns the first item containing the point and records it in selectedItem.
	 * -1 means no hit and leaves selectedItem unchanged.
	 */
	public int findItemAt(int index, int x, int y)
	{
		int hit = -1;
		AlbumPageLayout layout = getAlbum(index);
		if (layout != null)
		{
			for (int i = 0; i < layout.getLayoutCount(); i++)
			{
				LayoutItem iLayoutItem = getLayoutOf(layout, i);
				if (iLayoutItem.contains(x, getScrollTop() + y - getAlbumOffset(layout)))
				{
					hit = selectedItem = i;
					break;
				}
			}
		}
		return hit;
	}

	/**
	 * Returns the new scroll top when it scrolls, -1 when the item is already in view, or the
	 * unchanged top when the album or item is missing. The bottom gets a 28-pixel margin: with top
	 * 0, view height 1000 and item bottom 1100, 1128 exceeds 1000 and the scroll goes to 128. An
	 * item above the view scrolls so the top sits contentTop above it, not below 0.
	 */
	public int scrollIntoView(int albumIndex, int itemIndex, boolean smooth, int delay, boolean checkTablet)
	{
		int viewTop = getScrollTop();
		AlbumPageLayout layout = getAlbum(albumIndex);
		if (layout != null)
		{
			LayoutItem itemAt = getLayoutOf(layout, itemIndex);
			if (itemAt != null)
			{
				int itemTop = getAlbumOffset(layout) + (int) itemAt.top;
				int itemBottom = (int) itemAt.bottom + getAlbumOffset(layout);
				int viewH = getViewHeight();
				// On tablets with checkTablet set, the usable height is view height / 0.67, so
				// more of the item may lie lower before a scroll is needed.
				if ((isTabletLayout()) && (checkTablet))
					viewH = (int) (viewH / 0.67F);
				int pageTop;
				if (itemBottom + 28 > viewTop + viewH)
					pageTop = itemBottom + 28 - viewH;
				else if (itemTop - contentTop < viewTop)
					pageTop = Math.max((int) (itemTop - contentTop), 0);
				else
					pageTop = viewTop;
				if (pageTop != viewTop)
				{
					scrollToLocation(0, pageTop, true, smooth, delay);
					return pageTop;
				}
				return -1;
			}
			// The album exists but the item does not; the scroll position is only rechecked
			// against its bounds.
			notifyRowChanged(0);
		}
		return viewTop;
	}

	/**
	 * Grid row under y: removes contentTop and the header padding, divides by the row step, rounds
	 * half-up and clamps to the grid's last row. With contentTop 131, no padding and step 245.5, y
	 * 600 gives 1.91, so row 2.
	 */
	int indexAtY(AlbumPageLayout layout, float y)
	{
		double raw = (y - contentTop - getItemPaddingTop(layout)) / getPageStep();
		return clampToRange(raw, 0, getOccupancyGrid(layout).getRowCount() - 1);
	}

	int snapItemAt(AlbumPageLayout layout, int index, LayoutItem item, boolean allowVisible, boolean edge)
	{
		int result = 0;
		if (adapter != null)
			result = adapter.snapItem(layout, index, item, allowVisible, edge);
		return result;
	}

	MyGLRenderer getGlRenderer()
	{
		return MyGLRenderer.instance;
	}

	/**
	 * Stores the bounds on the layout item before its bitmap is loaded at the item's width and
	 * height; only CaptionOverlay items pass a caption on to the render item.
	 */
	public co.torvalor.display.PhotoItem createItemFromLayout(AlbumPageLayout layout, LayoutItem item, float a1, float a2, float a3, float a4)
	{
		item.setBounds(a1, a2, a3, a4);
		BmpMgr bitmap = bitmapMgrOf(item);
		co.torvalor.display.PhotoItem result = null;
		if (item instanceof CaptionOverlay)
		{
			CaptionOverlay captioned = (CaptionOverlay) item;
			result = buildRenderItem(layout, bitmap, captioned.getCaption(), a1, a2, a3, a4);
		}
		else
		{
			result = buildRenderItem(layout, bitmap, null, a1, a2, a3, a4);
		}
		return result;
	}

	/**
	 * Divides layout coordinates by the page scale to get surface coordinates, so with scale 0.5 a
	 * 223-wide cell becomes 446 surface pixels; fitSize then fits the bitmap into that box.
	 * Returns null when there is no bitmap.
	 */
	public co.torvalor.display.PhotoItem buildRenderItem(AlbumPageLayout layout, BmpMgr bitmap, String caption, float a1, float a2, float a3, float a4)
	{
		co.torvalor.display.PhotoItem result = null;
		double d = getPageScale(layout);
		float offset = getZeroOffset();
		if (bitmap != null)
		{
			int width = (int) (1.0D * (a3 - a1) / d);
			int height = (int) (1.0D * (a4 - a2) / d);
			int[] gridSize = LayoutItem.fitSize(width, height, bitmap.getWidth(), bitmap.getHeight());
			result = new co.torvalor.display.PhotoItem((int) (1.0D * (a1 - offset) / d), (int) (1.0D * a2 / d), width, height, true, gridSize[0], gridSize[1], 0, 0, bitmap);
			if (caption != null)
				result.setFeatures(caption, (int) (1.0D * (a3 - a1) / d), (int) (1.0D * (a4 - a2) / d));
		}
		return result;
	}

	public BmpMgr bitmapMgrFor(Bitmap bitmap, String a, String b, String c, boolean recycle)
	{
		return App.pictureManager.getManager(bitmap, a, b, c, recycle);
	}

	/**
	 * An in-memory bitmap on the item is wrapped first; when there is none or wrapping yields
	 * null, the item's path is decoded. Captioned items decode with halfSize, so their cap is half
	 * the longer screen side.
	 */
	public BmpMgr loadItemBitmap(LayoutItem item, int a1, int a2)
	{
		BmpMgr result = null;
		if (item != null)
		{
			String caption = null;
			String str = null;
			int isCaptioned = 0;
			if ((item instanceof CaptionOverlay))
			{
				isCaptioned = 1;
				caption = ((CaptionOverlay) item).getCaption();
				if ((item instanceof VideoItem))
					str = ((VideoItem) item).getPath();
			}
			if (item.bitmap != null)
				result = bitmapOrNull(item.bitmap, item.bitmapKey, caption, str, true);
			if (result == null)
				result = loadBitmapMgr(item.getPath(), a1, a2, isCaptioned != 0, caption, str);
		}
		return result;
	}

	void setZoomFlag(float zoom, boolean forceRefresh)
	{
		if (animator != null)
			animator.setZoomAnimated(zoom, forceRefresh);
	}

	void setFallbackIndex(int index)
	{
		fallbackIndex = index;
	}

	/**
	 * Recomputes metrics only when the width changes; a height change alone is ignored. Phone
	 * example with w 1080 and 4 columns: pageGap 22, leftMargin 60, hintSize 98, edgeGap 11,
	 * contentTop 22 + 98 + 11 = 131, halfMargin 22 and pageWidth (1080 - 120 - 66) / 4 = 223.5.
	 */
	public void setSize(int w, int h)
	{
		if (viewWidth != w)
		{
			// Reads the offset back from the renderer while the old metrics still apply.
			syncScroll();
			viewWidth = w;
			viewHeight = h;
			float density = getDensity();
			int mid;
			leftMargin = toDp(w);
			// Tablets use finer steps (w / 96 gap, w / 11.85 margin) and a full-size edgeGap;
			// phones use w / 48, w / 18 and half the gap.
			if (isTabletLayout())
			{
				pageGap = (float) (w / 96);
				mid = (int) (w / 11.8518518D);
				scaleFactor = LayoutMetrics.tabletScale * w * 1.0F / (density * 1024F);
				hintSize = LayoutMetrics.tabletScale * w * 1.0F / 749F;
				edgeGap = pageGap;
			}
			else
			{
				pageGap = (float) (w / 48);
				mid = w / 18;
				scaleFactor = (int) (w / (density * 21F));
				hintSize = w / 11;
				edgeGap = pageGap / 2;
			}
			resetZoom(mid);
			contentTop = (w / 48 + hintSize + edgeGap);
			halfMargin = (w / 48);
			pageWidth = ((w - getLeftMargin() * 2 - pageGap * (pagesPerRow - 1)) / pagesPerRow);
			headerOffset = 0;
			topPadding = 0;
			// First layout after attach: turns on continuous scrolling, takes the mode from
			// settings, builds the album tasks, restores the saved frame index and background,
			// then loads the grid and scrolls to the end.
			if (firstLayout)
			{
				firstLayout = false;
				setCurrentFlag(true);
				setOrientation(SettingAcer.getMode(context) == 0);
				LayoutHost layoutHost = App.displayController.buildAlbumTasks();
				lastRequestId = ThemeChooserDialog.savedFrameIndex();
				applyZoomLevel(ThemeChooserDialog.currentBackground());
				if (adapter != null)
					adapter.loadGrid(layoutHost);
				if (adapter != null)
					adapter.scrollToEnd(h);
				updateGl();
			}
			else
			{
				// Later width changes keep the loaded data and post a relayout that runs after the
				// current pass.
				if (adapter != null)
					adapter.scrollToEnd(viewHeight);
				handler.post(new RelayoutRunnable(this));
			}
		}
	}

	public void addBitmapItem(int albumIndex, int rowIndex, String title, String caption, Bitmap bitmap, boolean focused)
	{
		addBitmapItemAt(albumIndex, rowIndex, title, caption, bitmap, focused, -1);
	}

	public void addBitmapItemAt(int albumIndex, int rowIndex, String title, String caption, Bitmap bitmap, boolean focused, int scheme)
	{

		addMovieItem(getCurrentAlbum(), albumIndex, rowIndex, title, caption, bitmap, focused, scheme);
		MyGLRenderer.updateImagePool();
	}

	public void addPathItem(int albumIndex, int rowIndex, String title, String[] a3)
	{
		addPathItemAt(albumIndex, rowIndex, title, a3, -1);
	}

	public void addPathItemAt(int albumIndex, int rowIndex, String title, String[] a3, int i5)
	{
		addAlbumPaths(getCurrentAlbum(), albumIndex, rowIndex, title, a3, i5);
		MyGLRenderer.updateImagePool();
	}

	void scrollToRow(int r, int dT, boolean flag)
	{
		if (scrollController != null)
			scrollController.scrollToPosition(r, dT, flag);
	}

	/**
	 * overlay must already exist, as initViews creates it, since it is used without a null check.
	 * rowIndex -1 scrolls to the album's top; a valid row is scrolled into view and, with b set,
	 * the overlay frame is placed on the item in zoomed screen coordinates.
	 */
	public void scrollToCell(int albumIndex, int rowIndex, boolean b, boolean aC)
	{
		int r7 = 0;
		overlay.showLayout();
		overlay.resumeLayout();
		overlay.lastPostTime = 0L;
		if ((albumIndex >= 0) && (albumIndex < getItemCount()))
		{
			if (rowIndex == -1)
				scrollToIndex(albumIndex, 888);
			else if ((rowIndex >= 0) && (rowIndex < getAlbumItemCount(albumIndex)))
			{
				int result = scrollIntoView(albumIndex, rowIndex, false, 888, aC);
				if (b)
				{
					AlbumPageLayout layout = getAlbum(albumIndex);
					layout.load();
					LayoutItem itemAt = getLayoutOf(layout, rowIndex);
					float horizontalPadding = getZeroOffset();
					float zoom = zoomLevel;
					// scrollIntoView returns -1 when no scroll was needed; then the current top is
					// used and the delay is 28 on phones and 0 on tablets instead of 888.
					int delay;
					if (result < 0)
					{
						result = getScrollTop();
						delay = (!isTabletLayout()) ? 28 : r7;
					}
					else
						delay = 888;
					int verticalPad = layout.getTopOffset();
					// x is scaled about the zero offset and y is taken relative to the scroll top;
					// at zoom 1, an item at left 60 and top 400 in an album with top offset 0 and
					// scroll 300 gives 62 and 103.
					int left = (int) ((itemAt.left - horizontalPadding) * zoom + horizontalPadding) + 2;
					int top = (int) ((itemAt.top + verticalPad - result) * zoom) + 3;
					int right = (int) ((itemAt.right - horizontalPadding) * zoom + horizontalPadding) + 2;
					int bottom = (int) ((verticalPad + itemAt.bottom - result) * zoom) + 3;
					overlay.scheduleSetBounds(left, top, right, bottom, delay, itemAt.getFrameStyle());
				}
			}
		}
	}

	public void scrollToLocation(int albumIndex, int y, boolean animate, boolean smooth, int delay)
	{
		if (scrollController != null)
			scrollController.scrollTo(albumIndex, y, animate, smooth, delay);
	}

	public void setAlbumAt(int position, AlbumPageLayout albumPageLayout)
	{
		if (adapter != null)
			adapter.insertItem(position, albumPageLayout);
	}

	public void showToastResource(int resid, boolean a, boolean b)
	{
		if (context != null)
			showToast(context.getString(resid), a, b);
	}

	public void setAlbumItemsAt(int a, boolean b, boolean c, boolean a1, boolean a2, boolean a3)
	{
		setAlbumItems(getAlbum(a), b, c, a1, a2, a3);
	}

	/**
	 * Zeroing viewWidth makes the next setSize recompute even at the same width, and firstLayout
	 * makes it take the full loading path. On tablets the orientation is locked while the screen
	 * sets up.
	 */
	public void attach(Context ctx)
	{
		context = ctx;
		lockOrientation();
		wasLandscape = isLandscape();
		firstLayout = true;
		viewWidth = 0;
	}

	public void showMaxSelectDialog(Context context, int max)
	{
		App.dataCache.showActionDialog(context, context.getString(R.string.exceed_max_objects_title), new StringBuilder(String.valueOf(context.getString(R.string.exceed_max_select_objects_text1))).append(" ").append(max).append(" ").append(context.getString(R.string.exceed_max_select_objects_text2)).toString(), context.getString(R.string.exceed_max_objects_btn), new NoOpCallback(this));
	}

	void setOverlayBounds(co.torvalor.display.PhotoItem item, int a1, int a2, int a3, int a4)
	{
		if (overlay != null)
			overlay.setImageBounds(item, a1, a2, a3, a4);
	}

	/**
	 * Taps act only when unzoomed and only on photo or video items; other item kinds ignore them.
	 */
	public void handleItemTap(AlbumPageLayout layout, int index, float x, float y)
	{
		if (getZoomLevel() == 1)
		{
			LayoutItem item = getLayoutOf(layout, index);
			if ((layout != null) && (item != null) && (index != -1))
				if ((item instanceof PhotoItem))
					((PhotoItem) item).selectOrMap(layout, x, y);
				else if ((item instanceof VideoItem))
					((VideoItem) item).handleTap(layout, x, y);
		}
	}

	public void addMovieItem(AlbumPageLayout layout, int albumIndex, int position, String videoPath, String videoId, Bitmap videoBitmap, boolean doublePlay, int filterType)
	{
		if (layout != null)
		{
			VideoItem videoItem = new VideoItem();
			videoItem.addVideoEntry(layout, albumIndex, position, videoPath, videoId, videoBitmap, doublePlay, filterType);
		}
	}

	public void addAlbumPaths(AlbumPageLayout layout, int albumIndex, int sortIndex, String filename, String[] extras, int group)
	{
		PhotoItem photoItem = new PhotoItem();
		photoItem.loadPhotoAt(layout, albumIndex, sortIndex, filename, true, false, extras, group);
		if (extras != null)
			photoItem.addToLayout(layout);
	}

	/**
	 * Removes items from the end down to index inclusive, detaching each render view before the
	 * layout item, then relays the album out; includingSelected also rechecks the scroll bounds.
	 */
	public void removeItems(AlbumPageLayout layout, int index, boolean includingSelected)
	{
		if ((layout != null) && (index >= 0))
		{
			int count = layout.getLayoutCount();
			for (int i = count - 1; (i >= 0) && (i >= index) && (i < count); i--)
			{
				detachLayer(layout, layout.getLayout(i));
				layout.removeLayout(layout.getLayout(i));
			}
			layout.markDirty();
			setAlbumItems(layout, true, true, false, false, isEditingState());
			invalidateLayout();
			if (includingSelected)
				notifyRowChanged(0);
		}
	}

	/**
	 * Re-places items from index to the end: the grid releases its cells from index on, item 0 is
	 * placed at 0,0 and each later item with the previous item's row and column. New bounds come
	 * from each item's row, column and spans and go to the animator, with first for the item at
	 * index and selected for the rest. Empty rows are trimmed at the end.
	 */
	void refreshRange(AlbumPageLayout layout, int index, boolean clearBounds, boolean first, boolean selected)
	{
		for (int i = index; i < countOf(layout); i++)
		{
			LayoutItem item = getLayoutOf(layout, i);
			if (i == index)
				getOccupancyGrid(layout).releaseFrom(index);
			if (i == 0)
				getOccupancyGrid(layout).place(item, 0, 0);
			else
				getOccupancyGrid(layout).place(item, getLayoutOf(layout, i - 1).row, getLayoutOf(layout, i - 1).col);
			float[] bounds = item.bounds = computeBounds(layout, item.row, item.col, item.rowSpan, item.colSpan);
			boolean override = i == index ? first : selected;
			applyItemArray(layout, getLayoutOf(layout, i), bounds, true, override);
		}
		getOccupancyGrid(layout).trimRows();
	}

	/**
	 * With selected and an animator, the whole range goes to a batch animation instead of being
	 * placed here.
	 */
	void refreshRangeWithIndex(AlbumPageLayout layout, int index, boolean clearBounds, boolean first, boolean selected, int rowIndex)
	{
		if ((selected) && (animator != null))
			animator.startBatch(layout, index, first, rowIndex);
		else
			refreshRange(layout, index, clearBounds, first, selected);
	}

	public void placeItem(AlbumPageLayout layout, LayoutItem item, int row, int col)
	{
		if (layout != null)
			layout.placeLayout(item, row, col);
	}

	/**
	 * Puts the label above the item when the hint height fits above it within the view, else below
	 * it when the blue point and hint fit, else at mid-height of the view.
	 */
	void showHint(AlbumPageLayout layout, LayoutItem item, String hint)
	{
		if ((layout != null) && (item != null) && (overlay != null))
		{
			int pageTop = layout.getTopOffset();
			if (pageTop + item.top > getScrollTop() + LayoutViewGroup.getDoubleTapHintViewH())
				overlay.setLabel((int) item.getMidX(), pageTop + (int) item.top - getScrollTop(), true, hint);
			else if (pageTop + item.bottom + LayoutViewGroup.getBluePointSideLength() / 2 < getScrollTop() + getViewHeight() - LayoutViewGroup.getDoubleTapHintViewH())
				overlay.setLabel((int) item.getMidX(), pageTop + (int) item.bottom - getScrollTop() + LayoutViewGroup.getBluePointSideLength() / 2, false, hint);
			else
				overlay.setLabel((int) item.getMidX(), getViewHeight() / 2, true, hint);
		}
	}

	/**
	 * With hint set and a previous item present, the free-slot search starts at that item's row
	 * and column, otherwise at 0,0. The slot is reserved, cells from the grid limit on are
	 * released, the item is placed and a render item is built and added to the album's page set.
	 */
	public void layoutItem(AlbumPageLayout layout, LayoutItem item, boolean hint)
	{
		if (layout != null)
		{
			int leftPadding = 0;
			int topPadding = 0;
			if ((hint) && (item.index - 1 >= 0) && (item.index - 1 < layout.getLayoutCount()))
			{
				leftPadding = getLayoutOf(layout, item.index - 1).row;
				topPadding = getLayoutOf(layout, item.index - 1).col;
			}
			int[] grid = computeItemFrame(layout, leftPadding, topPadding, item.rowSpan, item.colSpan, true);
			float[] bounds = computeBounds(layout, grid[0], grid[1], item.rowSpan, item.colSpan);
			updateAlbumView(layout);
			getOccupancyGrid(layout).place(item, grid[0], grid[1]);
			co.torvalor.display.PhotoItem renderItem = createItemFromLayout(layout, item, bounds[0], bounds[1], bounds[2], bounds[3]);
			attachItemView(layout, item, renderItem);
		}
	}

	void applyItemFloats(AlbumPageLayout layout, LayoutItem item, float[] params)
	{
		applyItemBounds(layout, item, params[0], params[1], params[2], params[3]);
	}

	void applyItemArray(AlbumPageLayout layout, LayoutItem item, float[] params, boolean check, boolean refresh)
	{
		if (animator != null)
			animator.updateItem(layout, item, params, check, refresh);
	}

	/**
	 * A full album gets the max-objects dialog instead of a new page layout.
	 */
	public void openAlbum(AlbumPageLayout layout, Main activity, boolean a2, boolean a3, int i4)
	{
		if (layout != null)
		{
			hideProgress();
			if ((actionHandler != null) && (!AlbumController.isFull(layout)))
				actionHandler.addPageLayout(activity, layout, a2, a3, i4);
			else
				showMaxObjectsDialog();
		}
	}

	/**
	 * Sorts the paths by the date parsed from each path, then adds each existing file outside
	 * App.lifeImageDir as a photo or video item. Missing, damaged or unsupported files give a
	 * toast and the loop moves on. Progress is reported from the index before it advances: with 4
	 * files the first report is 0% and 1/4, the last 75% and 4/4.
	 */
	void importFiles(AlbumPageLayout layout, LinkedList localList, ImportProgressDialog localImportDialog)
	{
		if ((localList.size() > 0) && (localImportDialog != null))
			localImportDialog.updateProgress(0, context.getString(R.string.importing_photos) + " 0/" + localList.size());
		String[][] entries = null;
		if ((localList != null) && (localList.size() > 0))
		{
			int count = localList.size();
			// Each row holds the date as decimal milliseconds, 0 when none parses, and the path;
			// QuickSorter is given column 0.
			entries = (String[][]) Array.newInstance(String.class, new int[] { count, 2 });
			for (int i = 0; i < count; i++)
			{
				String path = (String) localList.get(i);
				Date date = CaptionOverlay.parseDate(path);
				long time = date != null ? date.getTime() : 0L;
				entries[i][0] = "" + time;
				entries[i][1] = path;
			}
			new QuickSorter(entries, 0);
		}
		LinkedList sortedPaths = new LinkedList<>();
		for (int i = 0; i < entries.length; i++)
			sortedPaths.addLast(entries[i][1]);
		int size = sortedPaths.size();
		int[] defaultSpan = SettingAcer.getGridSize(App.instance);
		for (int i = 0; (!stopRequested) && (i < size); i++)
		{
			String path = (String) sortedPaths.get(i);
			if ((path != null) && (!path.isEmpty()) && (new File(path).exists()) && (!path.startsWith(App.lifeImageDir)))
			{
				// Defaults used before the grid-size setting is read; a two-value setting fixes
				// both spans, a three-value one adds a row for upright pictures on tablets.
				int rowSpan = LayoutInserter.thumbColumns();
				int colSpan = LayoutInserter.thumbRows();
				if (LayoutInserter.isPictureFile(path))
				{
					PhotoItem photoItem = new PhotoItem();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int rotation = PhotoUtils.getExifRotation(path);
					// EXIF rotation of 90 or 270 turns the stored frame, so the picture shows
					// upright when exactly one of rotated and portrait holds: 4000 by 3000 stored
					// with rotation 90 gives rotated true, portrait false and so swap true on a
					// tablet.
					boolean rotated = (rotation == 90) || (rotation == 270);
					boolean portrait = options.outWidth < options.outHeight;
					// on tablets an upright picture takes one more cell
					boolean swap = isTabletLayout() && (rotated != portrait);
					if ((defaultSpan != null) && (defaultSpan.length == 2))
					{
						rowSpan = defaultSpan[0];
						colSpan = defaultSpan[1];
					}
					else if ((defaultSpan != null) && (defaultSpan.length == 3))
					{
						rowSpan = defaultSpan[0] + (swap ? 1 : 0);
						colSpan = defaultSpan[1];
					}
					else if (swap)
					{
						rowSpan = LayoutInserter.thumbRows() + 1;
						colSpan = LayoutInserter.thumbColumns() + 1;
					}
					// stopRequested is checked on both sides of loadPhoto, so a stop can skip
					// adding a half-loaded item.
					if (stopRequested)
						break;
					photoItem.loadPhoto(layout, rowSpan, colSpan, path, false, true, null);
					if (stopRequested)
						break;
					photoItem.finishLoading();
					photoItem.addToLayout(layout);
				}
				else if (LayoutInserter.isVideoFile(path))
				{
					// Videos take the setting's first two values when it has at least two; an
					// upright thumbnail then adds one row if the setting has three values, or one
					// row and column if there is no setting.
					if ((defaultSpan != null) && (defaultSpan.length > 1))
					{
						rowSpan = defaultSpan[0];
						colSpan = defaultSpan[1];
					}
					Bitmap bitmap = App.dataCache.loadVideoThumbnail(path);
					VideoItem videoItem = new VideoItem();
					if (bitmap != null)
					{
						if (bitmap.getWidth() < bitmap.getHeight())
						{
							if ((defaultSpan != null) && (defaultSpan.length == 3))
							{
								rowSpan = defaultSpan[0] + 1;
								colSpan = defaultSpan[1];
							}
							else if (defaultSpan == null)
							{
								rowSpan = LayoutInserter.thumbRows() + 1;
								colSpan = LayoutInserter.thumbColumns() + 1;
							}
						}
						if (stopRequested)
							break;
						videoItem.addVideo(layout, rowSpan, colSpan, path, null, bitmap, false);
					}
					else
						showToast(path + " " + context.getString(R.string.file_has_been_damaged), true, true);
				}
				else
					showToast(path + " " + context.getString(R.string.format_does_not_support), true, true);
				// With scrollToImported, each added file is scrolled into view as the album's last
				// item.
				if (scrollToImported)
					scrollIntoView(layout.displayMode, layout.getLayoutCount() - 1, false, 388, false);
			}
			else
				showToast(path + " " + context.getString(R.string.file_does_not_exist), true, true);
			if (size > 0)
			{
				if (localImportDialog != null)
					localImportDialog.updateProgress(i * 100 / size, context.getString(R.string.importing_photos) + " " + (i + 1) + "/" + size);
				if (importTask != null)
					importTask.updateProgress(i * 100 / size, context.getString(R.string.importing_photos) + " " + (i + 1) + "/" + size);
			}
			if (stopRequested)
				break;
		}
		// The image pool is refreshed once after the loop, also after a stop.
		MyGLRenderer.updateImagePool();
	}

	public void notifyItemChanged(AlbumPageLayout layout, boolean gap)
	{
		if (adapter != null)
			adapter.commitItem(layout, gap);
	}

	void setAlbumCaption(AlbumPageLayout layout, boolean hideMap, String locale)
	{
		if (layout != null)
			layout.refreshLayouts(hideMap, locale);
	}

	public void setAlbumItems(AlbumPageLayout layout, boolean showMap, boolean showCaption, boolean hint, boolean recycled, boolean showDate)
	{
		if (layout != null)
			layout.relayout(showMap, showCaption, hint, recycled, showDate);
	}

	void clearItem(LayoutItem item)
	{
		if (item != null)
			item.activate();
	}

	public void setItemIndex(LayoutItem item, int a2)
	{
		if (item != null)
			item.setState(a2);
	}

	public void setItemFloat(LayoutItem item, int a2, float a3)
	{
		if (item != null)
			item.setProperty(a2, a3);
	}

	public void setItemFloats(LayoutItem item, int a2, float a3, float a4)
	{
		if (item != null)
			item.setProperty(a2, a3, a4);
	}

	public void applyRect(LayoutItem item, int a2, int a3, int a4, float a5)
	{
		if (item != null)
			item.setProperty(a2, a3, a4, a5);
	}

	/**
	 * Removal is posted only when there is a render view and a positive delay; otherwise the item
	 * is deactivated at once.
	 */
	public void deleteItemDelayed(LayoutItem item, long delay)
	{
		if ((item != null) && (item.displayItem != null) && (delay > 0L))
			handler.postDelayed(new RemoveLayoutRunnable(this, item), delay);
		else
		{
			resetItem(item);
			invalidateLayout();
		}
	}

	/**
	 * requestCode records which result the activity expects; onActivityResult imports the paths
	 * the gallery returns.
	 */
	public void openGallery(Main activity)
	{
		AlbumPageLayout layout = getCurrentAlbum();
		if (layout != null)
		{
			if (!AlbumController.isFull(layout))
			{
				visible = true;
				requestCode = Main.albumRequestCode;
				activity.startActivityForResult(new Intent(activity, Gallery.class), Main.albumRequestCode);
			}
			else
				showMaxObjectsDialog();
		}
	}

	public void onActivityResult(Main activity, Intent data)
	{
		importPhotos(activity, AlbumController.pathsFromIntent(data));
	}

	public void runAction(Main activity, AlbumPageLayout layout, String title, int a3, int i4, int i5)
	{
		if (actionHandler != null)
			actionHandler.addFileWithStyle(activity, layout, title, a3, i4, i5);
	}

	public void runActionPaths(Main activity, AlbumPageLayout layout, String title, int a3, int i4, int i5, String[] paths)
	{
		if (actionHandler != null)
			actionHandler.addFileToPage(activity, layout, title, a3, i4, i5, paths);
	}

	public void runNamedAction(Main activity, String action)
	{
		if (actionHandler != null)
			actionHandler.addFileToCurrent(activity, action);
	}

	/**
	 * Only the first path is passed on, with its location from PhotoUtils, at pendingAlbum and
	 * pendingPosition; paths must not be empty.
	 */
	public void addLinkedPhotos(Main activity, LinkedList paths)
	{
		if (!AlbumController.isFull(pendingAlbum))
			runActionPaths(activity, pendingAlbum, (String) paths.get(0), 2, 2, pendingPosition, PhotoUtils.getImageLatLong((String) paths.get(0)));
		else
			showMaxObjectsDialog();
	}

	public void startGallery(Main activity, boolean editing, boolean dateEditing)
	{
		startGalleryAt(activity, editing, dateEditing, -1);
	}

	public void startGalleryAt(Main activity, boolean editing, boolean dateEditing, int index)
	{
		openAlbum(getCurrentAlbum(), activity, editing, dateEditing, index);
	}

	void setCaption(String caption)
	{
		if (touchController != null)
			touchController.setDragItemText(caption);
	}

	/**
	 * force posts the toast through handler so it shows on the handler's thread, which importFiles
	 * uses for per-file errors; without force it is shown directly and the caller must be on a
	 * Looper thread.
	 */
	void showToast(String paramString, boolean force, boolean shortDuration)
	{
		final int duration;
		if (context != null)
		{
			if (shortDuration)
				duration = Toast.LENGTH_SHORT;
			else
				duration = Toast.LENGTH_LONG;
			if ((force) && (handler != null))
				handler.post(new ToastRunnable(this, paramString, duration));
			else
				Toast.makeText(context, paramString, duration).show();
		}
	}

	public void setItemList(ArrayList items)
	{
		if (gestureHelper != null)
			gestureHelper.loadList(items);
	}

	void setDate(Date date)
	{
		App.dataCache.setTimelineDate(date);
	}

	/**
	 * Adds the header date to the album list, then ends the header session without reloading the
	 * header.
	 */
	public void setHeaderDate(Date date, String locale)
	{
		if (adapter != null)
			adapter.addAlbumItem(date, locale);
		finishSession(false, false);
		onEditStart();
	}

	public void setFlag(boolean enabled)
	{
		canNavigate = enabled;
	}

	void applyTiming(boolean force, int smooth)
	{
		if (scrollController != null)
			scrollController.startAutoScroll(force, smooth);
	}

	public void refreshSelection(boolean fromTop, boolean alsoRefresh)
	{
		refreshAll(fromTop, alsoRefresh, true);
	}

	public void refreshAll(boolean reload, boolean full, boolean selection)
	{
		if (touchController != null)
			touchController.finishDragInternal(reload, full, true, selection);
	}

	public void setAllFlags(boolean a1, boolean a2, boolean b, boolean a3)
	{
		setAllItemsWithIndex(a1, a2, b, a3, false, 0);
	}

	public void setAllItems(boolean a, boolean b, boolean c, boolean aC, boolean mB)
	{
		int i = 0;
		while (i < getItemCount())
		{
			setAlbumItemsAt(i, a, b, c, aC, mB);
			i++;
		}
	}

	public void setAllItemsWithIndex(boolean a1, boolean a2, boolean b, boolean a3, boolean a4, int index)
	{
		if (context != null)
			((Main) context).setEditOptions(a1, a2, b, a3, a4, index);
	}

	/**
	 * Hit test for the focused photo: by default the header band from getFocusBounds; when the
	 * focused item's style has a non-empty x, y, width, height rect, that rect is turned into
	 * left, top, right, bottom. False when no visible focused item exists.
	 */
	boolean isTouchInBounds(float x, float y)
	{
		co.torvalor.display.PhotoItem photo = MyGLRenderer.focusedItem;
		float[] bounds = getFocusBounds();
		int[] photoBounds = null;
		if (photo != null)
			photoBounds = photo.getStyle().getViewRect();
		if ((photoBounds != null) && (photoBounds.length == 4) && (photoBounds[2] != 0) && (photoBounds[3] != 0))
		{
			bounds = new float[4];
			bounds[0] = photoBounds[0];
			bounds[1] = photoBounds[1];
			bounds[2] = (photoBounds[0] + photoBounds[2]);
			bounds[3] = (photoBounds[1] + photoBounds[3]);
		}
		return (isViewVisible(photo)) && (containsPoint(bounds, x, y));
	}

	public boolean onContextView(Context context, View view)
	{
		boolean result = false;
		if (touchController != null)
			result = touchController.setDragView(context, view);
		return result;
	}

	public boolean onTouch(MotionEvent event)
	{
		return touchController.onTouchEvent(event);
	}

	/**
	 * Asks the adapter to commit everything; true without an adapter. shutdown retries while this
	 * is false.
	 */
	public boolean canProceed(ProgressReporter task)
	{
		boolean result = true;
		if (adapter != null)
			result = adapter.commitAll(task);
		return result;
	}

	/**
	 * Unlocks the render view's style and removes it from the album's page set before unlinking it
	 * from the item; true only when there was a view.
	 */
	public boolean detachLayer(AlbumPageLayout layout, LayoutItem item)
	{
		boolean result = false;
		if ((item != null) && (item.displayItem != null))
		{
			item.displayItem.getStyle().locked = false;
			layout.pageSet.removeItem(item.displayItem);
			item.displayItem = null;
			result = true;
		}
		return result;
	}

	public boolean setItemBitmap(AlbumPageLayout layout, LayoutItem item, Bitmap bitmap)
	{
		return setItemBitmapSource(layout, item, null, bitmap, false, null, null);
	}

	public boolean setItemBitmapBounds(AlbumPageLayout layout, LayoutItem item, Bitmap bitmap, float a, float b, float c, float d)
	{
		return setItemCaptionBounds(layout, item, null, bitmap, a, b, c, d);
	}

	/**
	 * Binds the render view to the item and adds it to the page set; false when any argument is
	 * null.
	 */
	public boolean attachItemView(AlbumPageLayout layout, LayoutItem item, co.torvalor.display.PhotoItem view)
	{
		boolean result = false;
		if ((layout != null) && (layout != null) && (item != null) && (view != null))
		{
			item.bindItem(view);
			layout.pageSet.addItem(view);
			result = true;
		}
		return result;
	}

	public boolean setItemCaption(AlbumPageLayout layout, LayoutItem item, String caption, Bitmap bitmap)
	{
		return item != null ? setItemCaptionBounds(layout, item, caption, bitmap, item.left, item.top, item.right, item.bottom) : false;
	}

	/**
	 * Needs a bitmap or a non-empty caption; the caption is stored as the item's path and a render
	 * item is built from the given bounds.
	 */
	public boolean setItemCaptionBounds(AlbumPageLayout layout, LayoutItem item, String caption, Bitmap bitmap, float a1, float a2, float a3, float a4)
	{
		boolean result = false;
		if ((bitmap != null) || ((caption != null) && (caption.length() > 0)))
		{
			item.bitmap = bitmap;
			item.setPath(caption);
			result = attachItemView(layout, item, createItemFromLayout(layout, item, a1, a2, a3, a4));
		}
		return result;
	}

	/**
	 * Without a bound render view or a GL renderer, a new render item is built from the item's
	 * current bounds. Otherwise the bitmap is swapped in place on the renderer: the given bitmap
	 * if any, else caption decoded as a file path at the item's size.
	 */
	public boolean setItemBitmapSource(AlbumPageLayout layout, LayoutItem item, String caption, Bitmap bitmap, boolean fill, String localDir, String filename)
	{
		boolean result = false;
		if ((layout == null) || (item == null) || (item.displayItem == null) || (getGlRenderer() == null))
		{
			result = setItemCaption(layout, item, caption, bitmap);
		}
		else
		{
			BmpMgr bitmap2 = bitmapOrNull(bitmap, item.bitmapKey, localDir, filename, true);
			if (bitmap2 == null)
				bitmap2 = loadBitmapMgr(caption, item.getWidth(), item.getHeight(), fill, localDir, filename);
			getGlRenderer().replaceBitmap(layout.getAlbumName(), item.displayItem, bitmap2);
			result = true;
		}
		return result;
	}

	public boolean setItemName(AlbumPageLayout layout, LayoutItem item, String caption, boolean fill)
	{
		return setItemBitmapSource(layout, item, caption, null, fill, null, null);
	}

	/**
	 * Acts only when mode matches the requested phase (2 for editing, 1 otherwise): header and
	 * paging lines are updated, then items are walked from the end, blank items activated while
	 * editing and deactivated otherwise, and videos refreshed. On a mismatch nothing changes and
	 * the result is true if the album has any item.
	 */
	boolean applyAlbumFlags(AlbumPageLayout layout, boolean editing, boolean full)
	{
		boolean result = false;
		if (mode == (editing ? 2 : 1))
		{
			layout.updateHeader(editing, full);
			layout.updatePagingLines();
		}
		int count = layout.getLayoutCount();
		for (int i = count - 1; (i >= 0) && (i < count); i--)
		{
			LayoutItem item = getLayoutOf(layout, i);
			if (mode == (editing ? 2 : 1))
			{
				if ((item instanceof BlankLayoutItem))
					if (editing)
						clearItem(item);
					else
						resetItem(item);
				if ((item instanceof VideoItem))
					((VideoItem) item).updateState(layout, true, editing, full);
			}
			else
				result = true;
		}
		return result;
	}

	boolean isRowHidden(AlbumPageLayout layout, float[] bounds)
	{
		return isOutsideView(layout, bounds, 1);
	}

	/**
	 * Off-screen test in album coordinates, widened by count - 1 screens above and count screens
	 * below the scroll top. With count 1, view height 1000 and scroll 500, bounds ending above 500
	 * or starting below 1500 once the page top is added are outside.
	 */
	boolean isOutsideView(AlbumPageLayout layout, float[] bounds, int count)
	{
		if ((layout != null) && (count > 0) && (bounds != null) && (bounds.length == 4))
		{
			int currentTop = getScrollTop();
			int viewHeight = getViewHeight();
			int pageTop = layout.getTopOffset();
			if ((pageTop + bounds[3] < currentTop - (count - 1) * viewHeight) || (pageTop + bounds[1] > currentTop + viewHeight * count))
				return true;
		}
		return false;
	}

	/**
	 * Inclusive on all edges; null or short arrays give false, and extra entries such as the fifth
	 * value of getFocusBounds are ignored.
	 */
	boolean containsPoint(float[] bounds, float x, float y)
	{
		boolean result = false;
		if ((bounds != null) && (bounds.length >= 4))
			result = (bounds[0] <= x) && (x <= bounds[2]) && (bounds[1] <= y) && (y <= bounds[3]);
		return result;
	}

	/**
	 * x is leftMargin plus col steps and y is contentTop plus row steps; width and height come
	 * from getScaledWidth of the spans. Phone example, row 0, col 1, one cell: x 60 + 245.5 =
	 * 305.5, y 131, right 529, bottom 354.5. The model-specific factors apply only when the page
	 * scale is below 1.
	 */
	float[] computeBounds(AlbumPageLayout layout, int row, int col, int rowSpan, int colSpan)
	{
		double scale = getPageScale(layout);
		float f = 1.0F;
		float f2 = 1.0F;
		if (isDeviceA1Model())
		{
			f = 0.999238F;
			f2 = 1.00188F;
		}
		else if (isDeviceA3Model())
		{
			f = 1.0002F;
			f2 = 1.00188F;
		}
		else
		{
			f = 1.000508F;
			f2 = 1.00238F;
		}
		float x;
		if (scale < 1)
			x = (float) (f2 * (getLeftMargin() + col * getPageStep()));
		else
			x = (float) (getLeftMargin() + col * getPageStep());
		float y;
		if (scale < 1)
			y = (float) ((contentTop + row * getPageStep()) * f);
		else
			y = (float) (contentTop + row * getPageStep());
		float[] result = new float[] {
				x,
				y,
				x + (float) getScaledWidth((float) colSpan),
				y + (float) getScaledWidth((float) rowSpan) };
		return result;
	}

	/**
	 * Returns row and column of a free slot for the spans, searched from a2 and a3; a null or
	 * empty album gives 0,0 without a search. With a6 the slot is reserved through fillRegion,
	 * passing the grid limit plus one.
	 */
	public int[] computeItemFrame(AlbumPageLayout layout, int a2, int a3, int a4, int a5, boolean a6)
	{
		int[] pos = new int[2];
		if ((layout != null) && (layout.getLayoutCount() > 0))
		{
			OccupancyGrid grid = getOccupancyGrid(layout);
			pos = grid.findSlot(a2, a3, a4, a5);
			if (a6)
			{
				int top = grid.getLimit();
				grid.fillRegion(top + 1, pos[0], pos[1], a4, a5);
			}
		}
		return pos;
	}

	AlbumPageLayout getCurrentAlbumPage()
	{
		return getAlbum(currentAlbumIndex);
	}

	LayoutItem getCurrentItem()
	{
		return getLayoutAt(currentAlbumIndex, currentItemIndex);
	}

	public boolean isIdleState()
	{
		return mode == 0;
	}

	public boolean isEditingState()
	{
		return mode == 2;
	}

	public boolean isSelectingState()
	{
		return mode == 1;
	}

	public void resetState()
	{
		mode = 0;
	}

	/**
	 * Sets the memo state (7) and takes the album's displayMode as its index before adding an
	 * empty memo.
	 */
	public void addMemoItem()
	{
		AlbumPageLayout layout = getCurrentAlbum();
		if (layout != null)
		{
			if (!AlbumController.isFull(layout))
			{
				setMemoEditing();
				currentAlbumIndex = layout.displayMode;
				new MemoItem().refreshText(layout, "", true);
			}
			else
				showMaxObjectsDialog();
			MyGLRenderer.updateImagePool();
		}
	}

	public void addBlankItem()
	{
		BlankLayoutItem blank = new BlankLayoutItem();
		AlbumPageLayout layout = getCurrentAlbum();
		if (layout != null)
		{
			if (!AlbumController.isFull(layout))
				blank.addBlank(layout);
			else
				showMaxObjectsDialog();
			MyGLRenderer.updateImagePool();
		}
	}

	public void resetOverlay()
	{
		finishEditing(false);
		showOverlay();
		pauseOverlay();
	}

	/**
	 * The three checks default to true without an action handler; onStart stores them for replay
	 * after the camera.
	 */
	public boolean canUndo()
	{
		boolean result = true;
		if (actionHandler != null)
			result = actionHandler.isCached();
		return result;
	}

	public boolean canRedo()
	{
		boolean result = true;
		if (actionHandler != null)
			result = actionHandler.isDamaged();
		return result;
	}

	public boolean canRemove()
	{
		boolean result = true;
		if (actionHandler != null)
			result = actionHandler.isLoaded();
		return result;
	}

	/**
	 * Hides the scroll view and enters header editing (state 8) before the date picker opens on
	 * the current date.
	 */
	public void chooseHeaderDate()
	{
		hideScrollView();
		setHeaderEditing();
		App.layoutController.hideProgress();
		App.dataCache.showDatePicker(context.getString(R.string.set_header), new Date(System.currentTimeMillis()), new DateChangeListener(this));
	}

	public void flushPending()
	{
		if (gestureHelper != null)
			gestureHelper.prepare();
	}

	public void releasePending()
	{
		if (gestureHelper != null)
			gestureHelper.release();
	}

	public void stopAnimation()
	{
		VideoItem.resetState();
	}

	public void notifyRefresh()
	{
		if (adapter != null)
			adapter.commitPending();
	}

	void hideScrollView()
	{
		if (scrollView != null)
			scrollView.hide();
	}

	void onEditEnd()
	{/* Stub */
	}

	void onEditStart()
	{/* Stub */
	}

	void resumeOverlay()
	{
		if (overlay != null)
			overlay.resumeLayout();
	}

	public void clearImportState()
	{
		App.dataCache.clearSideContainer();
	}

	void onLanguageChanged()
	{
		App.dataCache.clearViews();
	}

	void onUsbChanged()
	{
		App.dataCache.clearCurrentView();
	}

	/**
	 * Any import notifier shown by onStart is cancelled. A restart saved in onStart is replayed
	 * with the flags and index taken then, and the touch controller's pending action type is
	 * cleared in every case.
	 */
	public void onResume()
	{
		busy = false;
		if (importTask != null)
		{
			importTask.cancel();
			importTask = null;
		}
		if (pendingRestart)
		{
			pendingRestart = false;
			startGalleryAt((Main) context, pendingFlagA, pendingFlagB, pendingOrientation);
			pendingOrientation = -1;
		}
		touchController.pendingActionType = 0;
	}

	/**
	 * Skipped while busy, which shutdown sets. Ends a header session, stops video, and with the
	 * camera open saves what onResume needs. The adapter is committed twice, directly and through
	 * canProceed. A progress dialog still present means importPhotos has not finished, so a
	 * notifier is shown for it.
	 */
	public void onStart()
	{
		if (!busy)
		{
			if (isHeaderEditing())
				finishSession(true, false);
			if (isVideoPlaying())
				VideoItem.resetState();
			if (isCameraOpen())
			{
				boolean canUndo = canUndo();
				if (!canUndo)
					pendingRestart = true;
				pendingFlagB = canRedo();
				pendingFlagA = canRemove();
				pendingOrientation = insertSelected(true, true, canUndo);
			}
			if (adapter != null)
				adapter.commitAll(null);
			refreshAll(true, true, false);
			App.dataCache.clearViews();
			canProceed((ProgressReporter) null);
			if (progressDialog != null)
			{
				importTask = new ImportNotifier((Main) context);
				importTask.show();
			}
		}
	}

	public boolean isStateOne()
	{
		return state == 1;
	}

	public void setStateOne()
	{
		state = 1;
	}

	public boolean isStateTwo()
	{
		return state == 2;
	}

	public void setStateTwo()
	{
		state = 2;
	}

	public boolean isStateThree()
	{
		return state == 3;
	}

	public void setStateThree()
	{
		state = 3;
	}

	public void setStateFour()
	{
		state = 4;
	}

	public boolean isStateFive()
	{
		return state == 5;
	}

	public void setStateFive()
	{
		state = 5;
	}

	public boolean isCameraOpen()
	{
		return state == 6;
	}

	public void setCameraOpen()
	{
		state = 6;
	}

	public boolean isMemoEditing()
	{
		return state == 7;
	}

	public void setMemoEditing()
	{
		state = 7;
	}

	public boolean isHeaderEditing()
	{
		return state == 8;
	}

	public void setHeaderEditing()
	{
		state = 8;
	}

	public boolean isCaptionEditing()
	{
		return state == 9;
	}

	public void setCaptionEditing()
	{
		state = 9;
	}

	public boolean isSearchOpen()
	{
		return state == 10;
	}

	public void setSearchOpen()
	{
		state = 10;
	}

	public boolean isVideoPlaying()
	{
		return state == 11;
	}

	public void setVideoPlaying()
	{
		state = 11;
	}

	public int getItemCount()
	{
		return adapter != null ? adapter.itemCount() : 0;
	}

	int getPendingIndex()
	{
		return pendingIndex;
	}

	AlbumPageLayout getPendingAlbumPage()
	{
		return getAlbum(getPendingIndex());
	}

	int getPendingSubIndex()
	{
		return pendingSubIndex;
	}

	int getCurrentAlbumIndex()
	{
		return currentAlbumIndex;
	}

	int columnAtX(float x)
	{
		return clampToRange((x - getLeftMargin()) / getPageStep(), 0, pagesPerRow);
	}

	int getAlbumOffset(AlbumPageLayout layout)
	{
		return layout != null ? layout.getTopOffset() : 0;
	}

	public int getOffsetFor(boolean editing)
	{
		return editing ? headerOffset : 0;
	}

	public int insertSelected(boolean currentOnly, boolean reloadAll, boolean scroll)
	{
		int result = -1;
		if (actionHandler != null)
			result = actionHandler.addPage(getCurrentAlbum(), currentOnly, reloadAll, scroll);
		return result;
	}

	/**
	 * Unlinks the render view from the item and returns it: the same object when pageContains
	 * finds it in the album's page set, otherwise a copy, after which the original is removed from
	 * the set.
	 */
	public co.torvalor.display.PhotoItem takeItemView(AlbumPageLayout layout, LayoutItem item)
	{
		co.torvalor.display.PhotoItem result = null;
		if ((item != null) && (item.displayItem != null))
		{
			item.displayItem.getStyle().locked = false;
			if (pageContains(layout, item.displayItem))
				result = item.displayItem;
			else
			{
				result = item.displayItem.copy();
				layout.pageSet.removeItem(item.displayItem);
			}
			item.displayItem = null;
		}
		return result;
	}

	boolean pageContains(AlbumPageLayout layout, co.torvalor.display.PhotoItem view)
	{
		for (int i = 0; i < layout.pageSet.size(); i++)
			if (layout.pageSet.getItem(i) == view)
				return true;
		return false;
	}

	BmpMgr bitmapOrNull(Bitmap bitmap, String a, String b, String c, boolean recycle)
	{
		return bitmap != null ? bitmapMgrFor(bitmap, a, b, c, recycle) : null;
	}

	void setSelectedItem(int index)
	{
		selectedItem = index;
	}

	/**
	 * pendingPaths keeps the key of the hint view added for each step, indexed 1 to 8; key 2 and
	 * unknown keys add nothing. Each step shows only while isFirstTimeStep allows it, and steps 3
	 * to 5 also need an adapter.
	 */
	public void showFirstTimeHint(int key, int top, int bottom)
	{
		if (pendingPaths == null)
			pendingPaths = new String[9];
		switch (key)
		{
			case 1:
				if (isFirstTimeStep(1))
					pendingPaths[1] = App.dataCache.addToolbarItem();
				break;
			case 3:
				if ((isFirstTimeStep(3)) && (adapter != null))
					pendingPaths[3] = App.dataCache.addPlaceholderView(top, bottom);
				break;
			case 4:
				if ((isFirstTimeStep(4)) && (adapter != null))
					pendingPaths[4] = App.dataCache.addIconView(top, bottom);
				break;
			case 5:
				if ((isFirstTimeStep(5)) && (adapter != null))
					pendingPaths[5] = App.dataCache.addLabelView(top, bottom);
				break;
			case 6:
				if (isFirstTimeStep(6))
					pendingPaths[6] = App.dataCache.addSwitchView();
				break;
			case 7:
				if (isFirstTimeStep(7))
					pendingPaths[7] = App.dataCache.addCheckView();
				break;
			case 8:
				if (isFirstTimeStep(8))
					pendingPaths[8] = App.dataCache.addTextHint();
				break;
			default:
				break;
		}
	}

	void removeRenderItem(co.torvalor.display.PhotoItem item)
	{
		if (item != null)
			MyGLRenderer.instance.removeItem(item);
	}

	/**
	 * Lists the media items in album order and opens the slideshow at item i3. j is the last list
	 * index once i3 has been collected, so skipped non-media items do not shift it: with photo,
	 * memo, photo, photo and i3 2, j is 1. If item i3 is not media, the slideshow starts at the
	 * media item before it.
	 */
	void commitAlbumPaths(AlbumPageLayout layout, int i3)
	{
		LinkedList sourcePaths = new LinkedList();
		LinkedList captions = new LinkedList();
		int i = 0;
		while (i < i3)
		{
			collectPaths(layout, sourcePaths, captions, i);
			i++;
		}
		collectPaths(layout, sourcePaths, captions, i3);
		int j = sourcePaths.size() - 1;
		for (i = i3 + 1; i < countOf(layout); i++)
			collectPaths(layout, sourcePaths, captions, i);
		App.dataCache.openSlideshow(sourcePaths, captions, layout.displayMode, j, false);
	}

	/**
	 * Synchronized on the controller and on the style's lock. The render rect is scaled back to
	 * layout units and compared with the new one; any whole-unit move or size change writes the
	 * new rect in surface units. The page is told the union of old and new vertical spans: y 100,
	 * height 50 moved to y 120 gives 100 to 170.
	 */
	synchronized void applyItemBounds(AlbumPageLayout layout, LayoutItem item, float aX0, float aY0, float aX1, float aY1)
	{
		if ((layout != null) && (item != null) && (item.displayItem != null) && (item.displayItem.getStyle() != null))
			synchronized (item.displayItem.getStyle().lock)
			{
				int i3, i4;
				double scale = getPageScale(layout);
				int left = (int) (item.displayItem.x * scale);
				int top = (int) (item.displayItem.y * scale);
				int right = (int) (left + item.displayItem.width * scale);
				int bottom = (int) (top + item.displayItem.height * scale);
				boolean aX0Index = (int) (aX0 - left) != 0;
				boolean aYIndex = (int) (aY0 - top) != 0;
				boolean moved = aX0Index || aYIndex;
				boolean aX1Index = (int) (aX1 - aX0 - (right - left)) != 0;
				boolean aY1Index = (int) (aY1 - aY0 - (bottom - top)) != 0;
				boolean resized = aX1Index || aY1Index;
				if ((moved) || (resized))
				{
					PictureTiles pictureTiles = item.displayItem.getStyle();
					if (pictureTiles != null)
					{
						co.torvalor.display.PhotoItem photoItem = pictureTiles.photo;
						if ((photoItem != null) && (photoItem.owner != null) && (photoItem.owner.albumView != null) && ((moved) || (resized)))
						{
							i3 = photoItem.y;
							i4 = photoItem.y + photoItem.height;
							pictureTiles.changed = true;
							photoItem.x = (int) (aX0 / scale);
							photoItem.y = (int) (aY0 / scale);
							int w = (int) ((aX1 - aX0) / scale);
							int h = (int) ((aY1 - aY0) / scale);
							if ((w != photoItem.width) || (h != photoItem.height))
							{
								photoItem.width = w;
								photoItem.height = h;
							}
							boolean flag = photoItem.owner.updateSize();
							pictureTiles.updateCenter();
							if (resized)
								pictureTiles.updateTiles();
							int newTop = photoItem.y;
							int newBottom = photoItem.y + photoItem.height;
							if ((photoItem != null) && (photoItem.owner != null) && (photoItem.owner.albumView != null))
								photoItem.owner.albumView.notifyPageChanged(0, 3, photoItem, Math.min(i3, newTop), Math.max(i4, newBottom), flag);
						}
					}
				}
			}
	}

	/**
	 * Removes one item as removeItems does for a range, and also updates the paging lines.
	 */
	public void removeItemAndRefresh(AlbumPageLayout layout, LayoutItem item, boolean a)
	{
		if ((layout != null) && (item != null))
		{
			detachLayer(layout, item);
			layout.removeLayout(item);
			layout.markDirty();
			layout.updatePagingLines();
			setAlbumItems(layout, true, true, false, false, isEditingState());
			invalidateLayout();
			if (a)
				notifyRowChanged(0);
		}
	}

	/**
	 * Ends an import: relays out and commits the album, optionally scrolls to the last item,
	 * closes and drops the progress dialog, shows the first-time hint for key 1 and unlocks
	 * orientation.
	 */
	void finishAlbumImport(AlbumPageLayout layout, boolean flag)
	{
		setAlbumItems(layout, true, true, false, false, isEditingState());
		canProceed((ProgressReporter) null);
		if (flag)
			scrollIntoView(layout.displayMode, layout.getLayoutCount() - 1, false, 388, false);
		syncScroll();
		onEditStart();
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		showFirstTimeHint(1, 0, 0);
		restoreOrientation();
		scrollToImported = false;
	}

	void resetItem(LayoutItem item)
	{
		if (item != null)
			item.deactivate();
	}

	/**
	 * Locks orientation on tablets, shows a progress dialog whose callback gets the album and its
	 * item count before the import, and starts LoadLayoutTask with the paths.
	 */
	public void importPhotos(Main activity, LinkedList paths)
	{
		if ((paths != null) && (paths.size() > 0))
		{
			AlbumPageLayout layout = getCurrentAlbum();
			if (layout != null)
			{
				lockOrientation();
				int i = layout.getLayoutCount();
				progressDialog = new ImportProgressDialog(activity, new ImageTransitionCallback(this, layout, i));
				if (progressDialog != null)
					progressDialog.show();
				new LoadLayoutTask(this, layout, paths).execute(new Integer[] { Integer.valueOf(1) });
			}
		}
	}

	void applyDate(Date date)
	{
		App.dataCache.showTimelineDate(date);
	}

	void startLayoutUpdate(boolean b0, boolean b1)
	{
		new LayoutUpdateTask(this, b0, b1).execute(new Integer[] { Integer.valueOf(1) });
	}

	public boolean isEnabled()
	{
		return canNavigate;
	}

	public boolean canPlaceAtIndex(int i, int i2)
	{
		boolean result = false;
		if (adapter != null)
			result = adapter.canPlaceAt(i, i2);
		return result;
	}

	/**
	 * Blocks the calling thread: commits are retried once per second up to 20 times, then it waits
	 * in 100 ms steps until BmpMgr.pendingSaves reaches 0 before the activity exits; ExitRunnable
	 * follows 188 ms later. Returns true in every case.
	 */
	public boolean shutdown(Main activity)
	{
		App.initialized = true;
		busy = true;
		refreshAll(true, true, false);
		int i = 0;
		for (;
				(i < 20) && (!canProceed((ProgressReporter) null));
				i++)
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException localInterruptedException)
			{
			}

		onShutdown();
		while (BmpMgr.pendingSaves > 0)
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException localInterruptedException1)
			{
			}

		activity.exitActivity();
		handler.postDelayed(new ExitRunnable(this), 188L);
		return true;
	}

	public void onPause()
	{
		if (adapter != null)
			adapter.commitAll(null);
	}

	void onShutdown()
	{/* Stub */
	}

	public void restoreOrientation()
	{
		if ((context != null) && (isTabletLayout()))
			((Main) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Tablets only: pins the current orientation until restoreOrientation, choosing reverse
	 * portrait or reverse landscape when the rotation shows the device turned the other way. The
	 * reverse constants exist from API level 9, so older systems get the plain ones.
	 */
	public void lockOrientation()
	{
		if ((context != null) && (isTabletLayout()))
		{
			int orientation = ((Main) context).getResources().getConfiguration().orientation;
			int rotation = ((Main) context).getWindowManager().getDefaultDisplay().getRotation();
			int portraitRequest;
			int landscapeRequest;
			if (Build.VERSION.SDK_INT <= 8)
			{
				portraitRequest = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				landscapeRequest = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else
			{
				landscapeRequest = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				portraitRequest = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			// Portrait with rotation 0 or 270 maps to plain portrait and other rotations to the
			// reverse request; landscape with rotation 0 or 90 maps to plain landscape and others
			// to the reverse.
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if ((rotation != Surface.ROTATION_0) && (rotation != Surface.ROTATION_270))
					((Main) context).setRequestedOrientation(portraitRequest);
				else
					((Main) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if ((rotation != Surface.ROTATION_90) && (rotation != Surface.ROTATION_0))
				((Main) context).setRequestedOrientation(landscapeRequest);
			else
				((Main) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	void showMaxObjectsDialog()
	{
		App.dataCache.showActionDialog(context, context.getString(R.string.exceed_max_objects_title), context.getString(R.string.exceed_max_objects_text), context.getString(R.string.exceed_max_objects_btn), new NoOpListener(this));
	}

	/**
	 * True only when an active network reports CONNECTED.
	 */
	boolean isNetworkConnected()
	{
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED))
			result = true;
		return result;
	}

	public void showProgress()
	{
		App.dataCache.ensureFloatPanel();
	}

	public void hideProgress()
	{
		App.dataCache.hideFloatPanel();
	}

	co.torvalor.display.PhotoItem getFocusedView()
	{
		return MyGLRenderer.focusedItem;
	}

	/**
	 * When focus moves to a different view, the old one returns to the quiet state at full alpha.
	 * The focused view is then removed from the renderer and remembered until releaseTouch adds it
	 * back.
	 */
	void refreshFocusedView()
	{
		co.torvalor.display.PhotoItem photo = getFocusedView();
		if ((photo != null) && (lastFocusedView != null) && (lastFocusedView != photo))
		{
			applyQuietState(lastFocusedView, true);
			lastFocusedView.getStyle().setAlpha(1F);
			MyGLRenderer.requestRender();
		}
		removeRenderItem(photo);
		if (photo != null)
			lastFocusedView = photo;
	}

	int getFooterTop()
	{
		return (int) (contentTop - edgeGap);
	}

	public void undoAction()
	{
		if (touchController != null)
			touchController.performPendingAction();
	}

	public void redoAction()
	{
		if (touchController != null)
			touchController.cancelDragHint();
	}

	public boolean isDeviceA1Model()
	{
		return (App.deviceModel.endsWith("A1-810") ||
				App.deviceModel.equals("A1-811")
				|| App.deviceModel.equals("A1-812"));
	}

	public boolean isDeviceA3Model()
	{
		return App.deviceModel.endsWith("A3-A10");
	}

	public int getItemPaddingTop(AlbumPageLayout layout)
	{
		return getOffsetFor(layout.displayMode == 0);
	}

	LayoutItem getLayoutAt(int a1, int a2)
	{
		LayoutItem result = null;
		if (adapter != null)
			result = adapter.getLayoutAt(a1, a2);
		return result;
	}

	LayoutItem getLayoutOf(AlbumPageLayout layout, int index)
	{
		LayoutItem result = null;
		if (adapter != null)
			result = adapter.getLayout(layout, index);
		return result;
	}

	public BmpMgr bitmapMgrOf(LayoutItem item)
	{
		return loadItemBitmap(item, item.getWidth(), item.getHeight());
	}

	public void resetZoom(int animate)
	{
		if (getGlRenderer() != null)
			getGlRenderer().setOffset(0.0F);
	}

	void addRenderItem(co.torvalor.display.PhotoItem item)
	{
		if (item != null)
			MyGLRenderer.instance.addItem(item);
	}

	void refreshCaption(AlbumPageLayout layout, LayoutItem item, boolean flag)
	{
		if ((zoomLevel == 1) && (item != null) && (flag) && ((item instanceof CaptionOverlay)))
			((CaptionOverlay) item).resetCaption(layout);
	}

	void setAlbumDate(Date date)
	{
		App.dataCache.selectTimelineDate(date);
	}

	/**
	 * saveScroll trims empty rows of the pending album and rechecks the scroll bounds; the state
	 * goes back to 0 and the float panel is hidden in every case.
	 */
	public void finishEditing(boolean saveScroll)
	{
		if (saveScroll)
		{
			trimGridRows(getPendingAlbumPage());
			notifyRowChanged(0);
		}
		state = 0;
		App.layoutController.setVisible(false);
		if (isEditingState())
			App.layoutController.releaseTouch(getAlbum(currentAlbumIndex));
	}

	/**
	 * The header reloads only in header editing (state 8) with a header present; that is checked
	 * before clearBusy resets the state.
	 */
	public void finishSession(boolean reload, boolean notify)
	{
		AlbumPageLayout layout = getAlbum(currentAlbumIndex);
		if ((isHeaderEditing()) && (layout != null) && (layout.header != null))
			layout.header.reloadPhoto(reload, isEditingState(), notify);
		App.layoutController.requestRefresh();
		App.dataCache.closeDatePicker();
		clearBusy();
		onEditEnd();
		App.layoutController.setVisible(false);
	}

	public boolean isZoomEqual(float zoom)
	{
		return zoomLevel == zoom;
	}

	OccupancyGrid getOccupancyGrid(AlbumPageLayout layout)
	{
		OccupancyGrid result = null;
		if (layout != null)
			result = layout.pager;
		return result;
	}

	/**
	 * Ignored without a renderer or when the zoom is unchanged.
	 */
	void setZoom(float zoom)
	{
		if ((getGlRenderer() != null) && (zoomLevel != zoom))
		{
			zoomLevel = zoom;
			getGlRenderer().setZoom(zoom);
			invalidateLayout();
		}
	}

	public void scrollToIndex(int index, int delay)
	{
		scrollToLocation(0, getItemTop(index), true, false, delay);
	}

	/**
	 * Applies frameIndex to photo items, stopping as soon as a newer scheduleRefresh changes
	 * lastRequestId or shutdown sets busy.
	 */
	void refreshRow(AlbumPageLayout layout, int frameIndex)
	{
		if (layout != null)
		{
			for (int i = 0; (i < layout.getLayoutCount()) && (lastRequestId == frameIndex) && (!busy); i++)
			{
				LayoutItem item = layout.getLayout(i);
				if ((item instanceof PhotoItem))
				{
					((PhotoItem) item).applyLayoutMode(frameIndex);
				}
			}
		}
	}

	/**
	 * Turns item bounds into screen y by adding the album's top offset and subtracting the scroll
	 * top; map items get a crop rect fitted to their render view, and memos and blanks also place
	 * their own views. overlay must exist.
	 */
	void drawItem(AlbumPageLayout layout, LayoutItem item, boolean force)
	{
		int pageTop = layout.getTopOffset();
		int scrollY = getScrollTop();
		int[] mapBounds = item.getCropRect();
		if ((item instanceof MapItem))
			mapBounds = LayoutItem.fitRenderItem(item.getWidth(), item.getHeight(), item.displayItem);
		overlay.setBounds((int) item.left, (int) (item.top + pageTop - scrollY), (int) item.right, (int) item.bottom + pageTop - scrollY, force, mapBounds);
		if ((item instanceof MemoItem))
			((MemoItem) item).applyBounds((int) item.left, (int) item.top + pageTop - scrollY, (int) item.right, (int) item.bottom + pageTop - scrollY);
		else if ((item instanceof BlankLayoutItem))
			((BlankLayoutItem) item).placeBlank((int) item.left, (int) item.top + pageTop - scrollY, (int) item.right, (int) item.bottom + pageTop - scrollY);
	}

	/**
	 * Sets mode, not the screen orientation: true gives editing (2), false selecting (1).
	 */
	public void setOrientation(boolean editing)
	{
		mode = (editing ? 2 : 1);
	}

	/**
	 * Bottom of album rowIndex in content coordinates. When the adapter has an on-screen rect for
	 * it, that rect's top plus the scroll top plus the album's bottom offset is used. A negative
	 * index gives the editing header offset. Otherwise albums 0 to rowIndex are summed with
	 * albumSpacing between them: offsets 500 and 700 give 1200 for index 1.
	 */
	int computeRowTop(int rowIndex)
	{
		int i = rowIndex;
		AlbumPageLayout layout = getAlbum(i);
		int[] bounds = null;
		if (adapter != null)
			bounds = adapter.getItemRectFor(layout);
		int result = 0;
		if ((layout != null) && (bounds != null))
		{
			int scrollTop = getScrollTop();
			result = (int) (bounds[1] + scrollTop + layout.getBottomOffset());
		}
		else if (i < 0)
		{
			result = getOffsetFor(true);
		}
		else
		{
			float f = 0.0F;
			int j = 0;
			for (j = 0;
					(j <= i) && (j < getItemCount());
					j++)
			{
				if (j > 0)
					f += albumSpacing;
				layout = getAlbum(j);
				f += layout.getBottomOffset();
			}
			result = (int) f;
		}
		return result;
	}

	/**
	 * Pages needed for the album's grid rows, rounded up and at least 1: 20 rows with 8 per page
	 * give 2 + 1 = 3.
	 */
	public int computeItemCount(AlbumPageLayout layout)
	{
		int i = 1;
		int maxCount;
		int result;
		int divisor = getEdgeWidth();
		maxCount = layout.pager.getRowCount();
		if (maxCount != 0)
			result = maxCount / divisor + ((maxCount % divisor > 0) ? i : 0);
		else
			result = i;
		return result;
	}

	public void scrollToCellFast(int albumIndex, int rowIndex)
	{
		scrollToCell(albumIndex, rowIndex, false, false);
	}

	/**
	 * Entering editing resets zoom to 1, keeps the current scroll position and pauses the GL
	 * renderer; nothing happens when already editing.
	 */
	public void enterEditing(boolean scrollToFirst)
	{
		if (mode != 2)
		{
			mode = 2;
			startLayoutUpdate(true, scrollToFirst);
			onLanguageChanged();
			setZoom(1.0F);
			scrollController.scrollToPosition(0, scrollController.getOffsetY(), true);
			setGlPaused(true);
		}
	}

	/**
	 * An album starts where the previous one ends, so album 0 starts at computeRowTop(-1).
	 */
	int getItemTop(int rowIndex)
	{
		return computeRowTop(rowIndex - 1);
	}

	public int getMaxScroll(AlbumPageLayout layout)
	{
		return Math.min(getLayoutOf(layout, countOf(layout) - 1).index, getOccupancyGrid(layout).getLimit());
	}

	/**
	 * Ends any header session before switching to selecting; nothing happens when already
	 * selecting.
	 */
	public void enterSelecting(boolean scrollToFirst)
	{
		if (mode != 1)
		{
			finishSession(true, false);
			mode = 1;
			startLayoutUpdate(false, scrollToFirst);
		}
	}

	public float getItemZoom(int rowIndex)
	{
		return getRowScale(null, rowIndex);
	}

	public void notifyAlbum(AlbumPageLayout layout)
	{
		if (adapter != null)
			adapter.removeItem(layout);
	}

	/**
	 * Acts on the item at pendingSubIndex of the pending album only if it exists and is a memo,
	 * then ends editing without trimming rows.
	 */
	public void toggleSelectedItem(boolean status)
	{
		int i = getPendingSubIndex();
		if ((i >= 0) && (i < countOf(getPendingAlbumPage())))
		{
			LayoutItem item = getLayoutOf(getPendingAlbumPage(), i);
			if ((item instanceof MemoItem))
			{
				((MemoItem) item).restoreSnapshot(getPendingAlbumPage(), status);
				finishEditing(false);
			}
		}
	}

	int countOf(AlbumPageLayout layout)
	{
		return layout != null ? layout.getLayoutCount() : 0;
	}

	public void notifyRowChanged(int rowIndex)
	{
		if (scrollController != null)
			scrollController.scrollWithinBounds(0, rowIndex);
	}

	/**
	 * Same as toggleSelectedItem for caption items, removing the caption instead of restoring a
	 * snapshot.
	 */
	public void applyZoomFlag(boolean status)
	{
		int i = getPendingSubIndex();
		if ((i >= 0) && (i < countOf(getPendingAlbumPage())))
		{
			LayoutItem item = getLayoutOf(getPendingAlbumPage(), i);
			if ((item instanceof CaptionOverlay))
			{
				((CaptionOverlay) item).removeCaption(getPendingAlbumPage(), status);
				finishEditing(false);
			}
		}
	}

	public AlbumPageLayout getAlbum(int position)
	{
		AlbumPageLayout result = null;
		if (adapter != null)
			result = adapter.getItem(position);
		return result;
	}

	/**
	 * Releases grid cells from the current limit on, before a new item is placed.
	 */
	public void updateAlbumView(AlbumPageLayout layout)
	{
		if ((layout != null) && (layout.pager != null))
			layout.pager.releaseFrom(layout.pager.getLimit());
	}

	public void setEnabledFlag(boolean enabled)
	{
		if (actionHandler != null)
			actionHandler.setShown(enabled);
	}

	/**
	 * Part of the display height not covered by the view.
	 */
	int getScreenHeight()
	{
		return getDisplayMetrics().heightPixels - getViewHeight();
	}

	int getAlbumItemCount(int index)
	{
		return countOf(getAlbum(index));
	}

	public void trimGridRows(AlbumPageLayout layout)
	{
		OccupancyGrid grid = getOccupancyGrid(layout);
		if (grid != null)
			grid.trimRows();
	}

	void updateTitles(boolean flag)
	{
		String locale = LocaleUtil.getLocale();
		for (int i = 0; i < getItemCount(); i++)
			setAlbumCaption(getAlbum(i), flag, locale);
	}

	public float getZeroOffset()
	{
		return 0.0F;
	}

	void setPendingIndex(int index)
	{
		pendingIndex = index;
	}

	void releaseTouch(AlbumPageLayout layout)
	{
		if (layout != null)
			layout.setHeaderFocused(true);
		if (lastFocusedView != null)
		{
			addRenderItem(lastFocusedView);
			lastFocusedView = null;
		}
	}

	public void setBackground(boolean clear)
	{
		AlbumPageLayout layout = getAlbum(currentAlbumIndex);
		LayoutItem item = getLayoutOf(layout, currentItemIndex);
		if ((item instanceof CaptionOverlay))
			((CaptionOverlay) item).setShown(layout, clear);
		invalidateLayout();
	}

	public double getLeftMargin()
	{
		return leftMargin;
	}

	void setPendingSubIndex(int row)
	{
		pendingSubIndex = row;
	}

	public void setFlagTwo(boolean status)
	{
		AlbumPageLayout layout = getAlbum(currentAlbumIndex);
		LayoutItem item = getLayoutOf(layout, currentItemIndex);
		if ((item instanceof PhotoItem))
			((PhotoItem) item).setMapShown(layout, status);
		invalidateLayout();
	}

	public void notifyChanged()
	{
		if (adapter != null)
			adapter.checkStorageForBackup();
	}

	void setCurrentItemIndex(int index)
	{
		currentItemIndex = index;
	}

	void setAppFlag(boolean keepScreenOn)
	{
		App.dataCache.setTimelineTouchEnabled(keepScreenOn);
	}

	public void notifyReload()
	{
		if (adapter != null)
			adapter.checkForRestore();
	}

	void setCurrentAlbumIndex(int index)
	{
		currentAlbumIndex = index;
	}

	void setCurrentFlag(boolean flag)
	{
		if ((scrollController != null) && (MyGLRenderer.glView != null))
			scrollController.setContinuous(flag);
	}

	public void notifyLayout()
	{
		if (adapter != null)
			adapter.refreshPreview();
	}

	/**
	 * Marks the last album dirty so it redraws, then passes albumIndex to the renderer's
	 * setBackground.
	 */
	public void applyZoomLevel(int albumIndex)
	{
		if (getAlbum(getItemCount() - 1) != null)
			getAlbum(getItemCount() - 1).markDirty();
		if (getGlRenderer() != null)
			getGlRenderer().setBackground(albumIndex);
	}

	public String[] getPathNames(boolean noPrefix)
	{
		String[] result = null;
		if (adapter != null)
			result = adapter.getFileNames(noPrefix);
		return result;
	}

	/**
	 * Needs the context from attach and must run before the first setSize, which reads pagesPerRow
	 * and uses the adapter. The scroll view is looked up in Main's layout, so context must be a
	 * Main.
	 */
	public void initViews()
	{
		adapter = new AlbumController(context, this);
		scrollController = new ScrollController(context, this);
		overlay = new LayoutPartController(context);
		scrollView = (FadingEdgeScrollView) ((Main) context).findViewById(R.id.fadingEdgeScrollView);
		if (isTabletLayout())
			pagesPerRow = 8;
		else
			pagesPerRow = 4;
	}

	/**
	 * Recording requestId first makes any refreshRow still running for an older id stop.
	 */
	public void scheduleRefresh(int requestId)
	{
		lastRequestId = requestId;
		new PreloadTask(this, requestId).execute(new Integer[] { Integer.valueOf(1) });
	}

	public void setVisible(boolean visible)
	{
		App.dataCache.showFloatPanel(visible);
	}

	void updateGl()
	{
		if (MyGLRenderer.instance != null)
			MyGLRenderer.instance.refresh();
	}

	public void updateSelection(int position)
	{
		AlbumPageLayout layout = getAlbum(currentAlbumIndex);
		LayoutItem item = getLayoutOf(layout, currentItemIndex);
		if ((item instanceof MemoItem))
			((MemoItem) item).changeColor(layout, position);
	}

	void setGlPaused(boolean p)
	{
		MyGLRenderer.paused = p;
	}

	/**
	 * Closes the loading dialog, shows the first hint, unlocks orientation, reapplies the
	 * background, then turns off continuous scrolling and navigation.
	 */
	public void resetLayout()
	{
		syncScroll();
		if (headerHolder != null)
			headerHolder.dismiss();
		showFirstTimeHint(1, 0, 0);
		restoreOrientation();
		applyZoomLevel(ThemeChooserDialog.currentBackground());
		if (overlay != null)
			overlay.clearBackgroundLater();
		setCurrentFlag(false);
		setFlag(false);
	}

	/**
	 * The tracker is created lazily from context on first use.
	 */
	boolean isFirstTimeStep(int index)
	{
		boolean shouldShow = false;
		if (firstTimeTracker == null)
			firstTimeTracker = new co.torvalor.firsttime.FirstTimeTracker(context);
		if (firstTimeTracker != null)
			shouldShow = firstTimeTracker.checkStep(index);
		return shouldShow;
	}

	void refreshViews()
	{
		if (adapter != null)
			adapter.commitAll(null);
		if (adapter != null)
			adapter.reloadGrid();
	}

	/**
	 * Checks the hint view stored for index by showFirstTimeHint, then clears the side container
	 * whether or not the view was found.
	 */
	public boolean isChosen(int index)
	{
		boolean result = false;
		if ((pendingPaths != null) && (index < pendingPaths.length))
		{
			result = App.dataCache.hasView(pendingPaths[index]);
			clearImportState();
		}
		return result;
	}

	void maybeRelayout(int top)
	{
		if (top < getFooterTop())
			refreshFocusedView();
	}

	/**
	 * Header band above the content, from the left margin to the right margin and from contentTop
	 * - hintSize - edgeGap down to contentTop - edgeGap, which is 22 to 120 in the phone example.
	 * The fifth entry carries scaleFactor.
	 */
	float[] getFocusBounds()
	{
		return new float[] { (float) getLeftMargin(), (float) (contentTop - hintSize - edgeGap), (float) (viewWidth - getLeftMargin()), (float) (contentTop - edgeGap), scaleFactor };
	}

	/**
	 * Bottom of the last album plus halfMargin and topPadding.
	 */
	int computeScrollExtent()
	{
		return (int) (computeRowTop(getItemCount() - 1) + getHalfMargin() + getTopPadding());
	}

	/**
	 * When the last album is taller than the view, content ends at the scroll extent; otherwise it
	 * ends one view height below the last album's top, so that album can still scroll to the top.
	 * Without albums it is one view height plus padding.
	 */
	public int computeContentHeight()
	{
		int itemCount = getItemCount();
		int top = 0;
		if (itemCount > 0)
		{
			AlbumPageLayout layout = getAlbum(itemCount - 1);
			if (layout.getBottomOffset() > getViewHeight())
				top = computeScrollExtent();
			else
				top = computeRowTop(itemCount - 2) + getTopPadding() + getViewHeight();
		}
		else
		{
			top = getTopPadding() + getViewHeight();
		}
		return top;
	}

	/**
	 * Null when the album under the scroll position is missing or not ready, so callers must
	 * handle null.
	 */
	public AlbumPageLayout getCurrentAlbum()
	{
		AlbumPageLayout result = getAlbum(getCurrentIndex());
		if (result != null)
		{
			if (!result.isReady())
				result = null;
		}
		else
		{
			result = null;
		}
		return result;
	}

	public int getCurrentIndex()
	{
		int lastIndex = 0;
		if (touchController != null)
			lastIndex = touchController.findIndexBelowScroll();
		else
			lastIndex = fallbackIndex;
		return lastIndex;
	}

	public boolean isBusy()
	{
		return busy;
	}

	public void resetTouchState()
	{
		if (touchController != null)
			touchController.pendingActionType = 0;
	}

	/**
	 * Ends the memo text entry (state 7) and saves the album it was added to.
	 */
	public void commitTextEdit()
	{
		clearBusy();
		notifyItemChanged(getAlbum(currentAlbumIndex), false);
	}

	/**
	 * Lays the pages out again from freshly computed bounds, as after a resize.
	 */
	public void relayout()
	{
		handler.post(new RelayoutRunnable(this));
	}

	/**
	 * wasLandscape is the orientation seen at attach or at the last change.
	 */
	public void handleConfigurationChange()
	{
		boolean landscape = isLandscape();
		if (landscape != wasLandscape)
		{
			wasLandscape = landscape;
			refreshViews();
		}
	}

	public void clearData()
	{
		if (adapter != null)
			adapter.startClear();
	}

	/**
	 * After albums were inserted, deleted or reloaded: every album takes its new list position and
	 * top offset, then the view is redrawn.
	 */
	public void commitChanges()
	{
		for (int i = 0; i < getItemCount(); i++)
			if (getAlbum(i) != null)
				getAlbum(i).updateTopOffset();
		onGlReset();
	}

	/**
	 * Places every album's header again from the current focus bounds.
	 */
	public void refreshHeaders()
	{
		for (int i = 0; i < getItemCount(); i++)
			if (getAlbum(i) != null)
				getAlbum(i).updateHeaderBounds(getFocusBounds(), false, false, isEditingState());
	}

	public float getScaledEdgeGap()
	{
		return (float) edgeGap;
	}

	public float getScaledContentTop()
	{
		return (float) contentTop;
	}
}
