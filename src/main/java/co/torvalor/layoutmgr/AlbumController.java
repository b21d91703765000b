/*
 * Manages the album layouts shown in the album grid. On startup, loadGrid does one of two things:
 * it builds a first album from bundled tutorial images, or it rebuilds one layout per saved grid
 * page. It then appends an album for any media handed in through the launch intent. The items list
 * and the LayoutHost in gridView are kept in step, and getItem and insertItem rewrite each album's
 * displayMode to its list position. Moves within an album, backup, restore, clearing and deletion
 * are passed on from here to LayoutController, the display controller and background tasks.
 */
package co.torvalor.layoutmgr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.MediaStore;

import co.torvalor.display.Album;
import co.torvalor.display.LayoutHost;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.location.LocationHelper;
import co.torvalor.storage.FileUtil;
import co.torvalor.ui.ProgressReporter;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;

public class AlbumController {
	/**
	 * Result of getFileNames, fetched once and reused until a forced refresh.
	 */
	private String[] cachedNames;
	/**
	 * Album that commitPending and highlightCurrent act on; both do nothing while it is null.
	 */
	AlbumPageLayout currentItem;
	VideoItem videoItem;
	com.galdador.android.lifeimage.ProgressDialog progressDialog;
	/**
	 * When set, commitPending swaps the thumbnail column and row counts.
	 */
	boolean isFlipped;
	/**
	 * -1 means no selection; commitPending resets it to this after every call.
	 */
	int selectedIndex = -1;
	/**
	 * Title waiting to be applied by commitPending; null or empty means there is nothing to apply.
	 */
	String pendingTitle;
	boolean busy;
	
	private String[] imageNames = new String[] { "image1", "image2",
			"image3", "image4", "image5", "image6", "image7", "image8",
			"image9", "image10", "image11", "image12", "image13", "image14",
			"image15", "image16", "image17", "image18", "image19", "image20", "image21",
			"image22", "image23", "image24", "image25", "image26", "image27",
			"image28", "image29", "image30", "image31", "image32", "image33",
			"image34", "image35", "image36", "image37", "image38", "image39",
			"image40" };
	
	/**
	 * Bundled asset files copied into the first album when no saved albums exist; each entry pairs
	 * with the row of tutorialSpans at the same index.
	 */
	private String[] tutorialImages = new String[] {
			"image_tutorial_1.jpg", "image_tutorial_2.jpg",
			"image_tutorial_3.jpg", "image_tutorial_4.jpg", "image_tutorial_5.jpg",
			"image_tutorial_6.jpg" };
	
	/**
	 * Width and height in grid cells for each tutorial image, so this table and tutorialImages
	 * must keep the same length; for example the first image takes 2 columns by 3 rows.
	 */
	private int[][] tutorialSpans = new int[][]{
			new int[]{2,3},
			new int[]{2,2},
			new int[]{2,2},
			new int[]{1,1},
			new int[]{1,1},
			new int[]{2,2}
	};

	Context context;
	/**
	 * File paths of media shared with the launch intent, or null when there were none.
	 */
	LinkedList sharedPaths;
	LayoutHost gridView;
	LayoutController layout;
	/**
	 * Album layouts in display order; getItem indexes into this list.
	 */
	private ArrayList items;

	/**
	 * The context must be the Main activity, since its launch intent is read here to collect
	 * shared media paths.
	 */
	public AlbumController(Context context, LayoutController layout) {
		this.layout = layout;
		this.context = context;
		sharedPaths = pathsFromIntent(((Main) context).getIntent());
		gridView = new LayoutHost(layout.albumSpacing);
		items = new ArrayList();
	}

	/**
	 * Resolves the EXTRA_STREAM of an intent to file paths by querying the DATA column of each
	 * content URI. A multi-item list is tried first; otherwise a single URI is read from the
	 * extras, and any exception from that query is swallowed. Returns null when the intent or its
	 * extras are missing. Otherwise it returns a list that may be empty, since a URI whose query
	 * yields no row adds nothing.
	 */
	public static LinkedList pathsFromIntent(Intent callingIntent) {
		LinkedList sharedPaths = null;
		if (callingIntent != null) {
			ArrayList<Uri> imageUris = callingIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (imageUris != null) {
				sharedPaths = new LinkedList();
				for (Uri i : imageUris) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = App.instance.getContentResolver().query(i, proj, null,null, null);
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(proj[0]);
								String result = cursor.getString(columnIndex);
								sharedPaths.add(result);
							}
						} finally {
							cursor.close();
						}
					}
				}
			} else {
				Bundle extras = callingIntent.getExtras();
				if (extras != null) {
					sharedPaths = new LinkedList();
					Uri u = (Uri) extras.get(Intent.EXTRA_STREAM);
					String[] proj = { MediaStore.Images.Media.DATA };
					ContentResolver resolver = App.instance.getContentResolver();
					if (resolver != null) {
						try {
							Cursor cursor = resolver.query(u, proj, null, null,null);
							if (cursor != null) {
								try {
									if (cursor.moveToFirst()) {
										int columnIndex = cursor.getColumnIndex(proj[0]);
										String result = cursor.getString(columnIndex);
										sharedPaths.add(result);
									}
								} finally {
									cursor.close();
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return sharedPaths;
	}

	/**
	 * True once an album holds 250 or more layouts; a null album is never full.
	 */
	static boolean isFull(AlbumPageLayout item) {
		return item != null && item.getLayoutCount() >= 250;
	}

	/**
	 * Moves the layout at fromIndex to toIndex by removing it and reinserting it, then renumbers
	 * every layout between the two indices so their index fields match their new positions. The
	 * layout now at the lower of the two indices takes the column and row recorded on the layout
	 * at the higher one. After the range is refreshed, layoutItem is given the cell of toIndex.
	 * Returns toIndex, or fromIndex when the controller is not in state one or the indices are
	 * equal.
	 */
	int moveItem(AlbumPageLayout item, int fromIndex, int toIndex, LayoutItem layoutItem, boolean refresh, boolean bringIntoView) {
		if (layout.isStateOne() && toIndex != fromIndex) {
			// The layout is read before removal because removal shifts every later layout down by
			// one.
			LayoutItem temp = getLayout(item, fromIndex);
			applyItemSetting(item, fromIndex);
			applyItemLayout(item, toIndex, temp);
			int myIndex;
			if (fromIndex < toIndex) {
				for (int i = fromIndex; i <= toIndex; i++) {
					getLayout(item, i).index = i;
				}
				getLayout(item, fromIndex).col = getLayout(item, toIndex).col;
				getLayout(item, fromIndex).row = getLayout(item, toIndex).row;
				myIndex = fromIndex;
			} else {
				for (int i = toIndex; i <= fromIndex; i++) {
					getLayout(item, i).index = i;
				}
				getLayout(item, toIndex).col = getLayout(item, fromIndex).col;
				getLayout(item, toIndex).row = getLayout(item, fromIndex).row;
				myIndex = toIndex;
			}
			if (toIndex != fromIndex) {
				item.markDirty();
				item.updatePagingLines();
			}
			// Scroll target is 0 when the caller does not want the move brought into view;
			// otherwise it is the lower index of the move.
			int scrollIndex = !bringIntoView ? 0 : myIndex;
			layout.refreshRangeWithIndex(item, scrollIndex, refresh, true, true, 3);
			layoutItem.col = getLayout(item, toIndex).col;
			layoutItem.row = getLayout(item, toIndex).row;
		} else {
			toIndex = fromIndex;
		}
		return toIndex;
	}

	/**
	 * Turns a drop position into a layout index. The column under layoutItem.left and the row
	 * index under its top are looked up in the album's occupancy grid, and the result is clamped
	 * to the valid layout range before moveItem does the move.
	 */
	int snapItem(AlbumPageLayout item, int currentIndex, LayoutItem layoutItem, boolean refresh, boolean bringIntoView) {
		int offsetX = layout.columnAtX(layoutItem.left);
		int offsetY = layout.indexAtY(item, layoutItem.top);
		// Keep the item inside the row
		if (layoutItem.colSpan + offsetX > App.layoutController.pagesPerRow) {
			// For example, with 4 pages per row, a span of 2 dropped at column 3 is pulled back to
			// column 2 so that it ends on the last column.
			offsetX = App.layoutController.pagesPerRow - layoutItem.colSpan;
		}
		int targetIndex = layout.getOccupancyGrid(item).resolveValue(offsetY, offsetX);
		// A drop past the last layout lands on the last one, and a negative lookup lands on the
		// first.
		if (targetIndex > layout.countOf(item) - 1) {
			targetIndex = layout.countOf(item) - 1;
		} else if (targetIndex < 0) {
			targetIndex = 0;
		}
		return moveItem(item, currentIndex, targetIndex, layoutItem, refresh, bringIntoView);
	}

	/**
	 * Copies the asset at srcPath plus filename into dstDir under the same name and returns the
	 * absolute target path. An existing target is left untouched and its path returned. An
	 * IOException returns null, and if it happens during the copy the partly written file is
	 * deleted.
	 */
	public String copyAsset(String srcPath, String dstDir, String filename) {
		String resultPath = null;
		AssetManager manager = App.instance.getResources().getAssets();
		InputStream in = null;
		FileOutputStream out = null;
		File partial = null;
		try {
			in = manager.open(srcPath + filename);
			File target = new File(dstDir, filename);
			File parent = target.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			if (!target.exists()) {
				// Set before writing so the finally block can delete an incomplete copy; cleared
				// once both streams are closed.
				partial = target;
				target.createNewFile();
				out = new FileOutputStream(target);
				byte[] buf = new byte[1024];
				for (;;) {
					int read = in.read(buf, 0, buf.length - 1);
					if (read == -1)
						break;
					out.write(buf, 0, read);
				}
				in.close();
				out.close();
				out = null;
				partial = null;
				in.close();
			}
			if (target.exists()) {
				resultPath = target.getAbsolutePath();
			}
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (partial != null) {
				partial.delete();
			}
		}
		return resultPath;
	}

	/**
	 * Second-resolution names: "Album" then year-month-day-hour-minute-second, zero-padded. A name
	 * already taken by an album made in the same second gets "-1", "-2" and so on appended.
	 * Locale.US keeps the digits ASCII.
	 */
	String makeAlbumName(Date date) {
		String name = "Album" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(date);
		String free = name;
		for (int i = 1; App.displayController.findAlbum(free) != null; i++) {
			free = name + "-" + i;
		}
		return free;
	}

	/**
	 * Applies pendingTitle to currentItem through runAction with the thumbnail grid size, swapping
	 * columns and rows when flipped. The pending title and selection are then cleared whether or
	 * not anything ran.
	 */
	void commitPending() {
		if (pendingTitle != null && !pendingTitle.isEmpty() && currentItem != null) {
			int cols = isFlipped ? LayoutInserter.thumbRows() : LayoutInserter.thumbColumns();
			int rows = isFlipped ? LayoutInserter.thumbColumns() : LayoutInserter.thumbRows();
			App.layoutController.runAction((Main) context, currentItem, pendingTitle, cols, rows, selectedIndex);
		}
		pendingTitle = null;
		selectedIndex = -1;
	}

	void scrollTo(float position) {
		App.displayController.setTask(gridView, position);
	}

	/**
	 * Scrolls so the last album shows, taking entry 1 of its rectangle as the top and entry 3 as
	 * the height. Without shared media, a taller album is scrolled so its bottom meets the view
	 * plus half a margin: top 1000, height 1500, view 800 and half margin 10 give 1710. A shorter
	 * album is scrolled to its top. With shared media the target is its bottom edge. With no GL
	 * view or no albums the target is 0.
	 */
	void scrollToEnd(int viewHeight) {
		float scrollTarget = 0.0F;
		if (MyGLRenderer.glView != null && itemCount() > 0) {
			int[] bounds = getItemRectFor(getItem(itemCount() - 1));
			if (sharedPaths == null || sharedPaths.size() <= 0) {
				if (bounds[3] > viewHeight) {
					scrollTarget = bounds[1] + bounds[3] - viewHeight + App.layoutController.getHalfMargin();
				} else {
					scrollTarget = bounds[1];
				}
			} else {
				scrollTarget = bounds[1] + bounds[3];
			}
		}
		scrollTo(scrollTarget);
	}

	/**
	 * Inserts the album at index and records that index in displayMode; a null album is ignored.
	 * Later albums keep their old displayMode until getItem rewrites it.
	 */
	void insertItem(int index, AlbumPageLayout item) {
		if (item != null) {
			items.add(index, item);
			item.displayMode = index;
		}
	}

	/**
	 * Builds items from the pages of grid; busy is cleared in this method only on the first-run
	 * path.
	 */
	void loadGrid(LayoutHost grid) {
		busy = true;
		gridView = grid;
		int pageCount = grid.getPageCount();
		String lang = co.torvalor.details.util.LocaleUtil.getLocale();
		if (pageCount <= 0) {
			// No saved albums: create one filled with the tutorial images
			Date newDate = new Date(System.currentTimeMillis());
			String albumName = makeAlbumName(newDate);
			AlbumPageLayout item = new AlbumPageLayout(newDate, albumName, App.instance.getString(R.string.default_event_title));
			items.add(item);
			gridView.addAlbumAt(item.getAlbumName(), 0);
			// Each tutorial copy has autoLoad turned off and is placed with the span from
			// tutorialSpans at the same index.
			for (int i = 0; i < tutorialImages.length; i++) {
				PhotoItem tutItem = new PhotoItem();
				tutItem.setPath(copyAsset("imageTutorial/", item.getFolderPath(), tutorialImages[i]));
				tutItem.autoLoad = false;
				int width = tutorialSpans[i][0];
				int height = tutorialSpans[i][1];
				layout.placeItem(item, tutItem, width, height);
			}
			refreshItem(item, layout.isEditingState(), lang);
			addSharedAlbum();
			App.dataCache.replaceContent();
			busy = false;
			return;
		}
		// Walks the pages from last to first and inserts each at the front, so items ends up in
		// page order. Only the album of the last page is loaded and laid out here; the rest are
		// not refreshed in this loop.
		for (int i = pageCount - 1; i >= 0 && i < pageCount; i--) {
			Object[] pageInfo = gridView.getPageAt(i);
			String name = (String) pageInfo[0];
			Album album = App.displayController.getAlbum(name);
			AlbumPageLayout item = new AlbumPageLayout(album, false);
			item.displayMode = i;
			String tag = album.getTag();
			// A tag that is empty or the literal text "null" leaves the album date unset.
			// Otherwise the fields are read from fixed positions: a four-digit year at 0, then
			// two-digit month, day, hour, minute and second at 5, 8, 11, 14 and 17, each after a
			// one-character separator.
			if (tag != null && !tag.isEmpty() && tag.compareTo("null") != 0) {
				int year = Integer.parseInt(tag.substring(0, 4));
				// GregorianCalendar counts months from 0, so the stored month is reduced by one.
				int month = Integer.parseInt(tag.substring(5, 7)) - 1;
				int day = Integer.parseInt(tag.substring(8, 10));
				int hour = Integer.parseInt(tag.substring(11, 13));
				int minute = Integer.parseInt(tag.substring(14, 16));
				int second = Integer.parseInt(tag.substring(17, 19));
				item.setDate(new GregorianCalendar(year, month, day, hour,
						minute, second).getTime());
			}
			if (i == pageCount - 1) {
				refreshItem(item, layout.isEditingState(), lang);
			}
			items.add(0, item);
		}
		addSharedAlbum();
		App.dataCache.replaceContent();
		startLoadTask(lang);
	}

	/** Media shared with the launch intent go into a new last album, as reloadItems does. */
	void addSharedAlbum() {
		if (sharedPaths != null && sharedPaths.size() > 0) {
			addNewAlbum(items, gridView);
			addMediaPaths(getItem(itemCount() - 1), sharedPaths);
			refreshItem(getItem(itemCount() - 1), layout.isEditingState(), co.torvalor.details.util.LocaleUtil.getLocale());
		}
	}

	void applyItemSetting(AlbumPageLayout item, int index) {
		item.removeLayoutAt(index);
	}

	void applyItemLayout(AlbumPageLayout item, int index, LayoutItem layoutItem) {
		item.insertLayout(index, layoutItem);
	}

	/**
	 * Adds a photo or video layout for each non-empty path, sized to the thumbnail grid. Paths
	 * that are neither picture nor video files are skipped, and a null album or empty list does
	 * nothing. Videos get their thumbnail bitmap before they are placed.
	 */
	public void addMediaPaths(AlbumPageLayout item, LinkedList paths) {
		if (item == null || paths == null || paths.size() <= 0) {
			return;
		}
		for (int i = 0; i < paths.size(); i++) {
			String path = (String) paths.get(i);
			if (path != null && !path.isEmpty()) {
				if (LayoutInserter.isPictureFile(path)) {
					PhotoItem newPhoto = new PhotoItem();
		             newPhoto.setPath(path);
		             layout.placeItem(item, newPhoto, LayoutInserter.thumbColumns(), LayoutInserter.thumbRows());
				} else if (LayoutInserter.isVideoFile(path)) {
					VideoItem newVideo = new VideoItem();
					newVideo.setPath(path);
					newVideo.refreshBitmap(item, "video", App.dataCache.loadVideoThumbnail(path));
					layout.placeItem(item, newVideo, LayoutInserter.thumbColumns(), LayoutInserter.thumbRows());
				}
			}
		}
	}

	/**
	 * Loads the album, lays it out again and refreshes its layouts for the locale, then reapplies
	 * its flags, top offset and paging lines; a null album is ignored.
	 */
	void refreshItem(AlbumPageLayout item, boolean editing, String locale) {
		if (item != null) {
			item.load();
			item.relayout(false, false, false, false, editing);
			item.refreshLayouts(true, locale);
			layout.applyAlbumFlags(item, editing, true);
			item.updateTopOffset();
			item.updatePagingLines();
		}
	}

	void startLoadTask(String locale) {
		new ImagePathLoadTask(this, locale).execute(new Integer[] { 1 });
	}

	/**
	 * Appends a new album with an empty title, named from the current time, to list and adds its
	 * page to grid.
	 */
	public void addNewAlbum(ArrayList list, LayoutHost grid) {
		Date today = new Date(System.currentTimeMillis());
		String albumName = makeAlbumName(today);
		AlbumPageLayout item = new AlbumPageLayout(today, albumName, "");
		list.add(item);
		grid.addAlbumAt(item.getAlbumName(), 0);
	}

	/**
	 * Rebuilds items and grid from the album names the display controller lists. An album is kept
	 * only when its stored data is found and its date is known. Each kept album is inserted just
	 * past the last album in layout whose date is not later than its own. Shared media go into a
	 * new album appended last, and an empty result still gets one new album.
	 */
	void reloadItems(ArrayList items, LayoutHost grid, LinkedList sharedPaths) {
		items.clear();
		grid.reset();
		String[] names = App.displayController.listAlbumNames();
		if (names != null && names.length > 0) {
			for (int i = 0; i < names.length; i++) {
				// One-element array that lookupPath fills with the album's path.
				String[] pathHolder = new String[1];
				if (lookupPath(names[i], pathHolder)) {
					Album album = App.displayController.getAlbum(names[i]);
					if (album != null) {
						AlbumPageLayout item = new AlbumPageLayout(album, pathHolder[0], true);
						if (item != null && item.getDate() != null) {
							// Keep the albums sorted by date
							long itemTime = item.getDate().getTime();
							int insertPos = 0;
							for (int j = 0; j < layout.getItemCount(); j++) {
								if (layout.getAlbum(j).getDate().getTime() <= itemTime) {
									insertPos = j + 1;
								}
							}
							item.displayMode = insertPos;
							items.add(insertPos, item);
						}
					}
				}
			}
			for (int i = 0; i < layout.getItemCount(); i++) {
				grid.addAlbumAt(layout.getAlbum(i).getAlbumName(), 0);
			}
		}
		if (sharedPaths != null && sharedPaths.size() > 0) {
			addNewAlbum(items, grid);
			int lastIndex = itemCount() - 1;
			addMediaPaths(getItem(lastIndex), sharedPaths);
		}
		if (items.size() == 0) {
			addNewAlbum(items, grid);
		}
	}

	/**
	 * Creates an album for date and title and inserts it after the last existing album whose date
	 * is not later; albums without a date are passed over in that scan. The album is added,
	 * committed and scrolled to only when the grid accepts the new page, but the date is applied
	 * either way.
	 */
	public void addAlbumItem(Date date, String title) {
		String albumName = makeAlbumName(date);
		AlbumPageLayout item = new AlbumPageLayout(date, albumName, title);
		long itemTime = date.getTime();
		int insertPos = 0;
		for (int i = 0; i < layout.getItemCount(); i++) {
			AlbumPageLayout album = layout.getAlbum(i);
			Date albumDate = album.getDate();
			if (albumDate != null && albumDate.getTime() <= itemTime) {
				insertPos = i + 1;
			}
		}
		if (gridView.addPage(albumName, 0, insertPos)) {
			layout.setAlbumAt(insertPos, item);
	              layout.setAlbumItems(item, true, true, false, true, layout.isEditingState());
	              layout.commitChanges();
	              layout.scrollToIndex(insertPos, 888);
	          }
	          layout.applyDate(date);
	    }

	/**
	 * Shows a progress dialog with the restore message, then runs DeleteAlbumInfoTask on fileNames
	 * in the background.
	 */
	void startRestore(String[] fileNames) {
		progressDialog = new com.galdador.android.lifeimage.ProgressDialog(context);
		if (progressDialog != null)
			progressDialog.show();
		if (progressDialog != null)
			progressDialog.setMessage(context.getString(R.string.restoreing) + " ");
		new DeleteAlbumInfoTask(this, fileNames).execute(Integer.valueOf(1));
	}

	boolean canPlaceAt(int row, int col) {
		return gridView.canPlaceAt(row, col);
	}

	/**
	 * Flushes every album and reports progress as whole percentages from integer division; for
	 * example album 1 of 4 reports 25%. One failing album makes the result false, but the
	 * remaining albums are still flushed and the album list is saved afterwards.
	 */
	boolean commitAll(ProgressReporter reporter) {
		if (reporter != null) {
			reporter.start();
		}
		if (reporter != null) {
			reporter.update(0, "0%");
		}
		boolean success = true;
		for (int i = 0; i < layout.getItemCount(); i++) {
			if (reporter != null) {
				reporter.update(i * 100 / layout.getItemCount(), "" + (i * 100 / layout.getItemCount()) + "%");
			}
			if (!commitItem(layout.getAlbum(i), false)) {
				success = false;
			}
		}
		App.displayController.saveAlbumList();
		if (reporter != null) {
			reporter.update(100, "100%");
		}
		if (reporter != null) {
			reporter.finish();
		}
		return success;
	}

	/**
	 * A null album counts as committed.
	 */
	boolean commitItem(AlbumPageLayout item, boolean flush) {
		return item == null ? true : item.flushIfDirty(flush);
	}

	/**
	 * Fills pathHolder[0] through the display controller and returns whether the album was found.
	 */
	boolean lookupPath(String albumName, String[] pathHolder) {
		boolean found = App.displayController.loadAlbumHtml(albumName, pathHolder);
		return found;
	}

	int[] getItemRect(LayoutHost grid, String albumName, int pageIndex) {
		return MyGLRenderer.glView.getItemRect(gridView, albumName, pageIndex);
	}

	/**
	 * Rectangle of the album's first page, or null for a null album.
	 */
	int[] getItemRectFor(AlbumPageLayout item) {
		int[] rect = item == null ? null : getItemRect(gridView, item.albumName, 0);
		return rect;
	}

	/**
	 * Coordinates from LocationHelper, computed on first use or when force is set, then kept in
	 * cachedNames.
	 */
	String[] getFileNames(boolean force) {
		if (cachedNames == null || force) {
			LocationHelper helper = new LocationHelper((Main) context);
			cachedNames = helper.getCoordinates();
		}
		return cachedNames;
	}

	/**
	 * Returns null outside 0 to itemCount minus one. A found album has its displayMode set to
	 * index, and deleteCurrent later reads that value as its position.
	 */
	AlbumPageLayout getItem(int index) {
		AlbumPageLayout item = null;
		if (index >= 0 && index < itemCount()) {
			item = (AlbumPageLayout) items.get(index);
			item.displayMode = index;
		}
		return item;
	}

	LayoutItem getLayoutAt(int albumIndex, int layoutIndex) {
		AlbumPageLayout item = getItem(albumIndex);
		return getLayout(item, layoutIndex);
	}

	/**
	 * Returns null for a null album or an out-of-range index. A found layout has its index field
	 * rewritten to match, which the renumbering in moveItem relies on.
	 */
	LayoutItem getLayout(AlbumPageLayout item, int index) {
		LayoutItem layoutItem = null;
		if (item != null && index >= 0 && index < item.getLayoutCount()) {
			layoutItem = item.getLayout(index);
			layoutItem.index = index;
		}
		return layoutItem;
	}

	/**
	 * Restarts videoItem only while the layout controller reports that video is playing.
	 */
	void refreshVideo() {
		if (videoItem != null && App.layoutController.isVideoPlaying()) {
			videoItem.startPlayback();
		}
	}

	void removeItem(AlbumPageLayout item) {
		items.remove(item);
	}

	/**
	 * Refreshes one album that is not yet ready and calls itself again, so each call handles one
	 * album until none remain or loading is blocked. The search runs from the current album to the
	 * end, then from just before it back to the first. Nothing happens while App.initialized or
	 * layout.busy is set, or when the current index is out of range.
	 */
	void advanceToNext(String locale) {
		if (App.initialized || layout.busy) {
			return;
		}
		int currentIndex = layout.getCurrentIndex();
		if (currentIndex < 0 || currentIndex >= layout.getItemCount()) {
			return;
		}
		// Load the next unloaded album after the current one, then the ones before it
		for (int i = currentIndex; i >= 0 && i < layout.getItemCount(); i++) {
			AlbumPageLayout item = getItem(i);
			if (item != null && !item.isReady()) {
				refreshItem(item, layout.isEditingState(), locale);
				advanceToNext(locale);
				return;
			}
		}
		for (int i = currentIndex - 1; i >= 0 && i < layout.getItemCount(); i--) {
			AlbumPageLayout item = getItem(i);
			if (item != null && !item.isReady()) {
				refreshItem(item, layout.isEditingState(), locale);
				advanceToNext(locale);
				return; 
			}
		}
	}
	/**
	 * Scrolls the video layout of currentItem into view and then schedules a RedrawRunnable after
	 * a short delay; this needs both videoItem and currentItem to be set.
	 */
	void highlightCurrent() {
		if (videoItem != null && currentItem != null) {
			App.layoutController.scrollIntoView(currentItem.displayMode, videoItem.index, true, 0, false);
			App.layoutController.handler.postDelayed(new RedrawRunnable(this),
			88L);
		}
	}

	/**
	 * Zero when items is null.
	 */
	int itemCount() {
		return items != null ? items.size() : 0;
	}

	void onResume() {
	}
	

	/**
	 * Checks that external storage exists, has blocks, has App.dataCache.isAtSdRoot false, and has
	 * room for the album folder before backing up. If backup images already exist, the user is
	 * asked to confirm through CallbackAdapter instead of the backup starting directly. A failed
	 * check, or any exception, shows a toast and hides the layout controller's view.
	 */
	void checkStorageForBackup() {
		String path = FileUtil.getExternalStoragePath();
		if (path == null || new StatFs(path).getBlockCount() <= 0
				|| App.dataCache.isAtSdRoot()) {
			App.layoutController.showToastResource(R.string.no_sd, false, false);
			App.layoutController.setVisible(false);
			return;
		}
		try {
			double size = FileUtil.getDirectorySize(new File(
					FileUtil.albumDir));
			StatFs stats = new StatFs(path);
			// Compares the album folder's size in bytes with the free bytes, computed as available
			// blocks times block size.
			if (size > (double) stats.getAvailableBlocks() * stats.getBlockSize()) {
				App.layoutController.showToastResource(
						R.string.sd_card_no_space, false, false);
				App.layoutController.setVisible(false);
				return;
			}
			String[] images = FileUtil.listExternalImages();
			if (images != null && images.length > 0) {
				CallbackAdapter callback = new CallbackAdapter(
						this);
				App.dataCache.showConfirmDialog(context,
						context.getString(R.string.replace_backup_title),
						context.getString(R.string.replace_backup_alert_text),
						callback);
				return;
			}
			startBackup();
		} catch (Exception e) {
			App.layoutController.showToastResource(R.string.no_sd, false, false);
			App.layoutController.setVisible(false);
		}
	}

	/**
	 * Shows a progress dialog with the backup message and hands it to BackupTask.
	 */
	void startBackup() {
		com.galdador.android.lifeimage.ProgressDialog progress = 
			new com.galdador.android.lifeimage.ProgressDialog(context);
		if (progress != null) {
			progress.setMessage(context.getString(R.string.backuping) + " ");
		}
		if (progress != null) {
			progress.show();
		}
		new BackupTask(this, progress).execute(Integer
				.valueOf(1));
	}

	/**
	 * When backup images exist, asks for confirmation before restoring and passes their names to
	 * ApplyPathsCallback. With no usable storage or no backup, it shows a toast and hides the
	 * view.
	 */
	public void checkForRestore() {
		String path = FileUtil.getExternalStoragePath();
		if (path == null || new StatFs(path).getBlockCount() <= 0
				|| App.dataCache.isAtSdRoot()) {
			App.layoutController.showToastResource(R.string.no_sd, false, false);
			App.layoutController.setVisible(false);
			return;
		}
		String[] fileNames = FileUtil.listExternalImages();
		if (fileNames != null && fileNames.length > 0) {
			App.dataCache.showConfirmDialog(
					context,
					context.getString(R.string.restore_backup_title),
					context.getString(R.string.restore_backup_alert_text),
					new ApplyPathsCallback(this, 
							fileNames));
		} else {
			App.layoutController.showToastResource(R.string.no_backup, false, true);
			App.layoutController.setVisible(false);
		}
	}

	/**
	 * Detaches the display task, empties the grid, clears every album's page set and drops all
	 * items. An exception from detaching is ignored so the remaining steps still run.
	 */
	void releaseViews() {
		try {
			App.displayController.setTask(null, 0.0F);
		} catch (Exception e) {
		}
		if (gridView != null) {
			gridView.reset();
		}
		for (int i = 0; i < layout.getItemCount(); i++) {
			AlbumPageLayout item = layout.getAlbum(i);
			if (item != null && item.pageSet != null) {
				item.pageSet.clear();
			}
		}
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Rebuilds items into a fresh grid without shared media and makes that grid the display task;
	 * gridView is replaced only after the task points at the new grid.
	 */
	void reloadGrid() {
		layout.setCurrentFlag(true);
		LayoutHost newGrid = new LayoutHost(layout.albumSpacing);
		reloadItems(items, newGrid, null);
		App.displayController.setTask(newGrid, 0.0F);
		gridView = newGrid;
	}

	/**
	 * Reapplies settings to all albums for the activity's current mode, then enters editing or
	 * selecting to match that mode.
	 */
	void refreshPreview() {
		boolean editing = ((Main) context).isEditMode();
		layout.setAllItems(false, true, false, true, editing);
		layout.updateTitles(true);
		layout.commitChanges();
		if (editing) {
			layout.enterEditing(true);
		} else {
			layout.enterSelecting(true);
		}
		layout.setCurrentFlag(false);
	}

	/**
	 * Shows the clearing toast and runs InitStorageTask in the background.
	 */
	public void startClear() {
		App.layoutController.showToastResource(R.string.clearing_data, false, true);
		new InitStorageTask(this).execute(Integer.valueOf(1));
	}

	void confirm() {
		App.dataCache.showDeleteDialog(context, new DeleteItemListener(this));
	}

	/**
	 * Ends any drag, redoes the last action and finishes editing. It then removes the current
	 * layout from the current album and marks that album dirty.
	 */
	void moveCurrent() {
		App.dataCache.clearViews();
		if (layout.touchController != null) {
			layout.touchController.finishDrag(true, false, true);
		}
		layout.redoAction();
		layout.finishEditing(false);
		AlbumPageLayout item = getItem(layout.currentAlbumIndex);
		LayoutItem layoutItem = getLayout(item, layout.currentItemIndex);
		layout.removeItemAndRefresh(item, layoutItem, true);
		item.markDirty();
		item.updatePagingLines();
	}

	/**
	 * Deletes the current album, but only while the header is being edited. It clears the album's
	 * page set and removes its grid page when the page at its displayMode carries the same name.
	 * It then removes the album from the display controller, deletes its folder and drops it from
	 * items.
	 */
	void deleteCurrent() {
		if (!layout.isHeaderEditing())
			return;
		layout.finishSession(false, false);
		AlbumPageLayout item = getItem(layout.currentAlbumIndex);
		int displayIndex = item.displayMode;
		if (displayIndex < layout.getItemCount()) {
			AlbumPageLayout album = layout.getAlbum(displayIndex);
			album.pageSet.clear();
		}
		if (displayIndex < gridView.getPageCount()
				&& (item.albumName.compareTo((String) gridView.getPageAt(displayIndex)[0]) == 0)) {
			gridView.removeAt(displayIndex);
		}
		App.displayController.removeAlbum(item.albumName);
		FileUtil.deleteDirectory(FileUtil.albumDir + item.albumName);
		removeItem(item);
		layout.setAlbumDate(item.getDate());
		layout.commitChanges();
		layout.notifyRowChanged(0);
	}

	/**
	 * When no albums exist, creates one, applies its date and resets the settings of all albums.
	 */
	void ensureDefault() {
		if (itemCount() == 0) {
			addNewAlbum(items, gridView);
			if (itemCount() >= 0) {
				layout.applyDate(getItem(0).getDate());
			}
			layout.setAllItems(false, true, false, true, layout.isEditingState());
		}
	}
}
