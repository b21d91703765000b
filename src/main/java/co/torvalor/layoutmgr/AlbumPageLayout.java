package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.display.Album;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.display.PhotoLayout;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Layout for one album page: an ordered list of content layouts whose index is the slot, one
 * header kept outside that list, an occupancy grid for placement, and display items waiting to be
 * released.
 */
public class AlbumPageLayout {
	static final String PAGE_LAYOUT = "Album.htm"; // page layout file name

	boolean dirty = false;
	boolean busy = false;

	/**
	 * Display items from the page set that got no layout slot; flushPendingItems removes them from
	 * the page and releases them.
	 */
	ArrayList pendingItems = new ArrayList();
	int displayMode;

	String albumName;
	ArrayList layouts; // list of layouts
	OccupancyGrid pager; // pages paginator
	PhotoLayout pageSet;
	Album album;

	HeaderItem header;
	String title;
	String subtitle;
	ArrayList pagingLines;

	private int topOffset;

	float scale = 1;
	long lastTimestamp;

	boolean needsRefresh = false;
	boolean needsReflow = false;
	boolean loaded = false;
	boolean loading = false;

	Date dateOverride = null;

	public AlbumPageLayout(Album album, boolean load) {
		dirty = false;
		if (album != null) {
			this.album = album;
			albumName = album.getAlbumName();
		}
		if (load) {
			load();
		}
	}

	public AlbumPageLayout(Album album, String airingName, boolean load) {
		dirty = false;
		if (album != null) {
			this.album = album;
			albumName = album.getAlbumName();
		}
		if (load) {
			load();
		}
	}

	/**
	 * Create a new page layout for the named album
	 * 
	 * @param date
	 *            header date used when the page is empty
	 * @param airingName
	 *            album name
	 * @param title
	 *            header title used when the page is empty
	 */
	public AlbumPageLayout(Date date, String airingName, String title) {
		// A new album starts dirty so the first flushIfDirty writes it even if nothing changes.
		dirty = true;
		albumName = airingName;

		// buffers for individual content item placements
		pager = new OccupancyGrid(App.layoutController.pagesPerRow);
		layouts = new ArrayList();

		// get the album storage object and its first page
		album = App.displayController.getAlbum(albumName);
		pageSet = album.getOrCreatePage(Integer.valueOf(0));

		// Only an empty page takes the given date and title; a page with stored items keeps what
		// it has.
		if (pageSet.size() == 0) {
			setDateAndTitle(date, title);
		}
		// check for and create a storage directory if needed

		File lifeImageDir = new File(App.lifeImageDir + "/Albums/");
		if (!lifeImageDir.exists()) {
			// mkdirs also creates missing parents; the mkdir call below relies on this Albums
			// folder already existing.
			lifeImageDir.mkdirs();
			lifeImageDir.setReadable(true);
		}

		// The airing name becomes a directory name, so it is sanitized first.
		String safeAirId = Album.sanitizeFileName(airingName);
		File mediaDir = new File(App.lifeImageDir + "/Albums/" + safeAirId);
		if (!mediaDir.exists()) {
			mediaDir.mkdir();
			mediaDir.setReadable(true);
		}
		co.torvalor.storage.FileUtil.createNoMediaFile(getFolderPath());

		// Marking it loaded makes later load() calls do nothing, since a new album has no stored
		// layouts to read.
		loaded = true;
		loading = false;
	}

	/**
	 * Create a new layout for the given content item based on its stored type
	 * information
	 * 
	 * @param item
	 *            the source content item
	 * @param info
	 *            the structured attributes of the source item
	 * @return the appropriate new layout object for the source content
	 */
	private LayoutItem createLayout(co.torvalor.display.PhotoItem item, ObjInfo info) {
		LayoutItem layout = null;

		// check for valid information and content type
		if ((info != null) && (info.getType() != null)) {
			switch (info.getType()) {
				case PICTURE: // picture-based item
					layout = new PhotoItem();
					break;

				case VIDEO: // video-based content item
					layout = new VideoItem();
					break;

				case TEXT: // text memo content item
					layout = new MemoItem();
					break;

				case MAP: // map content item
					layout = new MapItem();
					break;

				case CALENDAR: // calendar content item
					layout = new CalendarLayoutItem();
					break;

				case WEATHER: // weather content item
					layout = new WeatherItem();
					break;

				case BLANK:
					layout = new BlankLayoutItem();
					break;

				case HEADER:
					if (header == null) {
						header = new HeaderItem();
					}
					layout = header;
					break;

				default:
					break;
			}

			// if created, initialize the new layout, set the generic properties,
			// and return it
			if (layout != null) {
				// The item is bound before init so init can use it.
				layout.bindItem(item);

				// get the content size
				int[] r = item.getStyle().getViewRect();
				if (r != null) {
					// The style rect is x, y, width, height; it becomes corners, e.g. {10, 20,
					// 100, 50} gives (10, 20)-(110, 70).
					float x1 = r[0];
					float y1 = r[1];
					float x2 = r[0] + r[2];
					float y2 = r[1] + r[3];
					layout.setBounds(x1, y1, x2, y2);
				}

				// initialize the content item with its associated data
				layout.init(this, info);
			}
		}

		return layout;
	}

	/**
	 * Re-renders the bitmap of a header or blank item at the album's scale and swaps it into the
	 * item cache. Parse and render errors are ignored, and the path is always returned unchanged.
	 */
	public static String applyBitmapLayout(Album album, co.torvalor.display.PhotoItem item, String path) {
		Bitmap image = null;
		ObjInfo info = null;

		try {
			info = ObjInfo.parseXml(path);
		} catch (Exception e) { // just pass on XML parsing errors
		}

		try {
			// look for a valid bitmap and content information
			if ((item != null) && (info != null)) {
				String key = item.getBitmap().getPath();
				if (info.getType() != null) {
					double size = MyGLRenderer.screenWidth;
					// Screen-to-album ratio, e.g. surface width 1080 and album width 540 give 2,
					// so focus bounds are halved into album units.
					double scale = 1.0 * size / album.getWidth();

					switch (info.getType()) {
						case HEADER: {
							float[] bounds = App.layoutController.getFocusBounds();
							float fontHeight = (float) (bounds[4] * 1.0 / scale);
							int left = (int) (bounds[0] * 1.0 / scale);
							int top = (int) (bounds[1] * 1.0 / scale);
							int right = (int) (bounds[2] * 1.0 / scale);
							int bottom = (int) (bounds[3] * 1.0 / scale);
							String title = info.getCaption();
							String subtitle = info.getText();
							image = App.dataCache.renderShareCard(title, subtitle, 2, fontHeight, HeaderItem.headerColor(),
									left, top, right, bottom, true).getBitmap();
							break;
						}

						case BLANK: {
							// Column and row counts are turned into pixels, then into album units.
							int width = (int) (App.layoutController.getScaledWidth(info.getColsCount()) * 1.0 / scale);
							int height = (int) (App.layoutController.getScaledWidth(info.getRowCount()) * 1.0 / scale);

							try {
								image = App.dataCache.createBlankBitmap(2, 18.0F, width, height);
							} catch (Exception e) { // just catch any error
							}
							break;
						}

						default:
							break;
					}

					// check and submit the prepared bitmap object
					if (image != null) {
						// Registered under the item's existing bitmap path, so the cache swaps the
						// image in place.
						BmpMgr mgr = App.pictureManager.getManager(image, key, null, null, true);

						// replace the item's bitmap with the new one
						MyGLRenderer.instance.replaceBitmap(album.getAlbumName(), item, mgr);
					}
				}
			}
		} catch (Exception e) { // just pass on any errors
		}

		// return the original path
		return path;
	}

	/**
	 * Builds a buffer indexed by each layout's stored order. Items with no layout, an order past
	 * the buffer, or a non-positive buffSize go to pendingItems. Unused positions stay null, and a
	 * later item with the same order replaces an earlier one.
	 */
	private LayoutItem[] buildLayouts(int buffSize, PhotoLayout pageSet) {
		LayoutItem[] buff = null;

		if (buffSize > 0) {
			buff = new LayoutItem[buffSize];
		}

		// check the page set for valid content
		int contentItems = pageSet.size();
		if (contentItems > 0) {
			for (int i = 0; i < contentItems; i++) {
				co.torvalor.display.PhotoItem item = pageSet.getItem(i);
				if (item != null) {

					// extract object details from the stored tag
					String tag = item.getTag();
					ObjInfo info = null;

					try {
						// A parse failure leaves info null, so createLayout returns null and the
						// item goes to pendingItems.
						info = ObjInfo.parseXml(tag);
					} catch (Exception e) { // just pass on any errors
					}

					// create a new layout object based on the content type
					LayoutItem itemLayout = createLayout(item, info);
					// The header is kept in the header field, not in the buffer.
					if (!(itemLayout instanceof HeaderItem)) { // header layout
						// is managed
						// separately

						// store the new layout in the initial list set if available
						if (itemLayout == null || buff == null || itemLayout.index >= buff.length) {
							// or pending item list as indicated
							if (pendingItems != null) {
								pendingItems.add(item);
							}
						} else {
							buff[itemLayout.index] = itemLayout;
						}
					}
				}
			}
		}

		return buff;
	}

	/**
	 * Return the layout object at the given slot number
	 * 
	 * @param slot
	 *            Slot to return
	 * @return The layout object, or null if none could be found
	 */
	public LayoutItem getLayout(int slot) {
		LayoutItem itemLayout = null;

		// check if slot is within valid range
		if ((layouts != null) && (0 <= slot) && (slot < getLayoutCount())) {
			itemLayout = (LayoutItem) layouts.get(slot);
			itemLayout.index = slot; // make sure its slot is current
		}

		return itemLayout;
	}

	/** Return an output path for the given PNG name */
	String getImagePath(String baseName) {
		// A null or empty base name gives the name "png"; without an album the path is empty.
		String name = "png";
		if ((baseName != null) && !baseName.isEmpty()) {
			name = baseName + ".png";
		}
		return (album != null ? album.newOutputPath(name) : "");
	}

	/**
	 * Insert the layout into the layout list
	 * 
	 * @param slot
	 *            Slot number to insert
	 * @param itemLayout
	 *            Layout to insert
	 */
	void insertLayout(int slot, LayoutItem itemLayout) {
		if (layouts != null) {
			// ArrayList.add throws when slot is outside 0 to the current count.
			layouts.add(slot, itemLayout);
		}
	}

	/**
	 * Append the layout to the layout list
	 * 
	 * @param itemLayout
	 *            Layout to append
	 */
	void addLayout(LayoutItem itemLayout) {
		if (layouts != null) {
			layouts.add(itemLayout);
		}
	}

	/**
	 * Appends the given layout to the layout list and places it at the indicated position
	 * 
	 * @param itemLayout
	 *            Layout to insert
	 * @param placeRow
	 *            Initial row position to place
	 * @param placeCol
	 *            Initial column position to place
	 */
	void placeLayout(LayoutItem itemLayout, int placeRow, int placeCol) {
		// Appends at the end, one level above every earlier layout.
		placeLayoutAt(itemLayout, placeRow, placeCol, getLayoutCount());
	}

	public void setDate(Date date) {
		if (header != null) {
			header.setDate(date);
		}
		// Kept so getDate has a value when there is no header.
		dateOverride = date;
	}

	/**
	 * Inserts the layout into the layout list at the given slot, one level above the current maximum level
	 * 
	 * @param itemLayout
	 *            The layout to place
	 * @param targetRow
	 *            The requested row for the layout
	 * @param targetCol
	 *            The requested column for the layout
	 * @param slot
	 *            The slot to insert the new layout
	 */
	void placeLayoutAt(LayoutItem itemLayout, int targetRow, int targetCol, int slot) {
		// maxLevel + 1 is passed as the level, so each new layout stacks above all existing ones.
		placeLayoutFull(itemLayout, targetRow, targetCol, maxLevel + 1, slot);
	}

	void placeLayoutFull(LayoutItem itemLayout, int targetRow, int targetCol, int borderFlags, int slot) {

		// store the level and track the highest one
		itemLayout.level = borderFlags;
		if (itemLayout.level > maxLevel) {
			maxLevel = itemLayout.level;
		}

		insertLayout(slot, itemLayout);
		itemLayout.rowSpan = targetRow;
		itemLayout.colSpan = targetCol;
		itemLayout.index = slot;
	}

	int maxLevel = 0;

	void setDateAndTitle(Date date, String title) {
		if (header == null) {
			header = new HeaderItem();
		}
		header.setDate(date);
		header.setTitle(title);
	}

	/**
	 * Refresh the header and the layout content objects of this page, including their display content and styling
	 * attributes.
	 * 
	 * @param reset
	 *            whether picture items request a reload
	 * @param albumName
	 *            album name passed to the header and blank items
	 */
	void refreshLayouts(boolean reset, String albumName) {
		if (header != null) {
			header.refreshHeader(this, albumName, needsRefresh);
		}

		LayoutItem layout;
		for (int i = 0; i < getLayoutCount(); i++) {
			// abort processing when requested
			if (App.initialized || App.layoutController.busy) {
				return;
			}

			layout = getLayout(i);
			if (layout instanceof CaptionOverlay) {
				((CaptionOverlay) layout).resetCaption(this);
				((CaptionOverlay) layout).onLayoutChanged(this);
				if (layout instanceof PhotoItem) {
					((PhotoItem) layout).refreshThumbnail(this);
				}
				// Reload requests are tagged with the controller's latest request id.
				if (reset && (layout instanceof PhotoItem)) {
					((PhotoItem) layout).applyLayoutMode(App.layoutController.lastRequestId);
				}
			} else if (layout instanceof BlankLayoutItem) {
				((BlankLayoutItem) layout).setBlankText(this, albumName, needsReflow);
			}
		}
		needsRefresh = false;
		needsReflow = false;
	}

	void updateHeader(boolean initializing, boolean reset) {
		if (header != null) {
			header.setHighlighted(initializing, reset);
		}
	}

	/**
	 * Reposition all objects of this page layout, creating display items where needed
	 * 
	 * @param init
	 *            create or reposition display items instead of only moving them
	 */
	void relayout(boolean init, boolean full, boolean fullReset, boolean headerInit, boolean headerReset) {

		// position the header
		float[] focusRect = App.layoutController.getFocusBounds();
		updateHeaderBounds(focusRect, init, headerInit, headerReset);

		// update all layouts on the page
		LayoutItem layout;
		updateTopOffset();
		if (pager != null) {
			// first refresh the page paginator and row layout data
			pager.clear();
			for (int i = 0; i < getLayoutCount(); i++) {
				// abort processing when requested
				if (App.initialized || App.layoutController.busy) {
					return;
				}

				// place the next layout and continue looping
				layout = getLayout(i);
				// update the layout's current slot number
				layout.index = i;
				if (0 == i) {
					// The first layout starts the search at row 0, column 0.
					pager.place(layout, 0, 0);
				} else {
					pager.place(layout, getLayout(i - 1).row, getLayout(i - 1).col);
				}

				// next compute and set the updated window coordinates
				float[] bounds = App.layoutController.computeBounds(this, layout.row, layout.col, layout.rowSpan,
						layout.colSpan);

				// Outside init, layouts that already have a display item are only moved.
				if (!init && (layout.displayItem != null)) {
					layout.applyBounds(bounds);
				} else {
					// create a new display item as needed
					if ((layout.displayItem == null) && ((layout instanceof PhotoItem) || (layout instanceof VideoItem))) {

						// update the layout's full-size reference image
						if (layout instanceof PhotoItem) {
							((PhotoItem) layout).copyToAlbum(this);
						}

						// prepare and add a new display item for the layout
						co.torvalor.display.PhotoItem item = App.layoutController.createItemFromLayout(this, layout, bounds[0], bounds[1],
								bounds[2], bounds[3]);
						App.layoutController.attachItemView(this, layout, item);

						App.layoutController.setItemIndex(layout, 1);

						// flag that the item has been resized
						if (layout instanceof PhotoItem) {
							((PhotoItem) layout).refreshLayout(true);
						}

						// A new display item changes saved content and may add rows, so the page
						// is marked dirty and paging lines are recounted.
						markDirty();
						updatePagingLines();
					}
					if (layout.displayItem != null) {
						App.layoutController.applyItemArray(this, layout, bounds, full, fullReset);
					}
				}

				layout.bounds = bounds;
			}

			// compact the page paginator afterward
			pager.trimRows();

			// release any content items that got no layout
			flushPendingItems();
		}
	}

	void updateHeaderBounds(float[] focusRect, boolean init, boolean full, boolean fullReset) {
		if ((header != null) && (focusRect != null)) {
			// Entries 0-3 of the focus rect are the bounds and entry 4 is the font height. The
			// bounds are copied into their own array for the header.
			float[] bounds = new float[] { focusRect[0], focusRect[1], focusRect[2], focusRect[3] };
			header.applyLayout(this, bounds, focusRect[4], init, full, fullReset);
		}
	}

	boolean isReady() {
		return loaded;
	}

	boolean isSaveable() {
		return (loaded && !loading && (album != null) && !album.getLocked());
	}

	/**
	 * Runs only until loaded is set. lookupPath fills countStr with the stored layout count. A
	 * non-numeric count falls back to the page size, and an empty count builds no layouts.
	 */
	void load() {
		if (!isReady()) { // start initial data retrieval if needed
			loading = true;

			String[] countStr = new String[1];
			String airingName = albumName;

			if (App.layoutController.adapter.lookupPath(airingName, countStr)) {
				loaded = true;

				album = App.displayController.getAlbum(airingName);

				// buffers for individual content item placements
				pager = new OccupancyGrid(App.layoutController.pagesPerRow);

				layouts = new ArrayList();

				pageSet = album.getOrCreatePage(Integer.valueOf(0));
				scale = album.getScale();

				if (countStr[0] != null && countStr[0].length() > 0) {
					int buffSize = 0;
					try {
						// For example "12" gives a 12-position buffer.
						buffSize = (int) Integer.valueOf(countStr[0]);
					} catch (NumberFormatException e) {
						buffSize = pageSet.size();
					}
					LayoutItem[] buff = buildLayouts(buffSize, pageSet);

					if (buff != null) {
						for (int i = 0; i < buff.length; i++) {
							if (App.initialized || App.layoutController.busy) {
								return;
							}
							if (buff[i] != null) {
								layouts.add(buff[i]);
								// Slots are renumbered as the list is compacted, e.g. buffer [A,
								// null, B] gives A slot 0 and B slot 1.
								buff[i].index = layouts.size() - 1;
							}
						}
					}
				}

				co.torvalor.storage.FileUtil.createNoMediaFile(getFolderPath());
			}

			// release any content items that got no layout
			flushPendingItems();

			loading = false;
		}
	}

	public String getAlbumName() {
		return albumName;
	}

	/**
	 * The header's date wins over dateOverride whenever a header exists.
	 */
	public Date getDate() {
		Date date = null;
		if (header != null) {
			date = header.getDate();
		} else {
			date = dateOverride;
		}
		return date;
	}

	/**
	 * Return the header title string for this page layout
	 * 
	 * @return The header title string, or an empty string if there is no header
	 */
	public String getTitle() {
		return ((header != null) ? header.getTitle() : "");
	}

	void resetTimes() {
		lastTimestamp = 0;

		LayoutItem layout;
		for (int i = 0; i < getLayoutCount(); i++) {
			layout = getLayout(i);
			layout.timestamp = 0;
		}
	}

	public int getLayoutCount() {
		return ((layouts != null) ? layouts.size() : 0);
	}

	int[] fetchBounds() {
		int[] bounds = null;
		try {
			bounds = MyGLRenderer.instance.getBounds(getAlbumName(), 0);
		} catch (Exception e) { // just pass on any errors
		}
		return bounds;
	}

	public float getContentHeight() {
		int[] textBounds = fetchBounds();

		// use the bottom of the rendered bounds if available, else the computed offset
		float height;
		// Needs at least five cached entries; otherwise it falls back to the computed bottom
		// offset.
		if ((textBounds != null) && (textBounds.length > 4)) {
			height = textBounds[3] + textBounds[4];
		} else {
			height = (float) getBottomOffset();
		}

		// return the computed height
		return height;
	}

	/**
	 * Display mode 0 selects the new-layout base height. With rows, the height is base + top
	 * padding + row pixels - 1; with no rows, it is base + top padding - row gap. It is 0 when
	 * there is no grid.
	 */
	double getBottomOffset() {
		boolean newLayout = (displayMode == 0);
		double height = 0;
		if (pager != null) {
			int rows = pager.getRowCount();
			if (rows > 0) {
				height = (App.layoutController.contentTop + App.layoutController.getOffsetFor(newLayout)) + App.layoutController.getTopPadding();
				height = App.layoutController.getScaledWidth(rows) + height - 1.0;
			} else {
				height = (App.layoutController.contentTop + App.layoutController.getOffsetFor(newLayout)) + App.layoutController.getTopPadding();
				height -= App.layoutController.pageGap;
			}
		}
		return height;
	}

	String getFolderPath() {
		return (album != null ? album.getAlbumDir() : "");
	}

	public int getTopOffset() {
		return topOffset;
	}

	public void updateTopOffset() {
		topOffset = computeTopOffset();
	}

	public int computeTopOffset() {
		// get the item position from the adapter
		int[] bounds = null;
		if (App.layoutController.adapter != null) {
			bounds = App.layoutController.adapter.getItemRectFor(this);
		}

		int offset = 0;
		if (bounds != null) { // the item is present, use its top
			// The adapter's top is in view space; adding the scroll offset gives content space.
			offset = App.layoutController.getScrollTop() + bounds[1];
		} else { // otherwise use the default for the display mode
			offset = App.layoutController.getItemTop(displayMode);
		}

		return offset;
	}

	public int computeBottomOffset() {
		// get the item position from the adapter
		int[] bounds = null;
		if (App.layoutController.adapter != null) {
			bounds = App.layoutController.adapter.getItemRectFor(this);
		}

		int offset = 0;
		if (bounds != null) { // the item is present, use its bottom
			offset = App.layoutController.getScrollTop() + bounds[1];
			offset += bounds[3];
		} else { // otherwise use the default for the display mode
			offset = App.layoutController.computeRowTop(displayMode);
		}

		return offset;
	}

	void deleteAlbum() {
		// delete the album
		App.displayController.deleteAlbum(albumName);
	}

	void flushPendingItems() {
		if ((pageSet != null) && (pendingItems != null)) {
			// Walks backwards so removing by index never shifts an entry not yet visited.
			for (int itemIndex = pendingItems.size() - 1; itemIndex >= 0 && itemIndex < pendingItems.size(); itemIndex--) {
				pageSet.removeAndRelease((co.torvalor.display.PhotoItem) pendingItems.get(itemIndex));
				pendingItems.remove(itemIndex);
			}
		}
	}

	void markDirty() {
		dirty = true;
	}

	/**
	 * Returns true when there is nothing to save. dirty is cleared after a save attempt whatever
	 * saveAll returns.
	 */
	boolean flushIfDirty(boolean force) {
		boolean saved = true;
		if (dirty || force) {
			busy = true;
			applyTitles();
			saved = saveAll();
			dirty = false;
			busy = false;
		}
		return saved;
	}

	boolean saveAll() {
		// The album name and the layout count as text are passed as saveAlbum's folderPath and
		// previewPath.
		return saveAlbum(getAlbumName(), "" + getLayoutCount());

	}

	boolean saveAlbum(String folderPath, String previewPath) {
		// Header editing ends first so its edits are in the date and captions that get saved.
		endHeaderEdit();

		// format the page date, if any
		String imagePath = "";

		Date date = getDate();
		if (date != null) {
			// Locale.US keeps the digits and separators fixed whatever the device locale is.
			imagePath = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(date);
		}

		return App.displayController.updateAlbum(folderPath, imagePath, previewPath, PAGE_LAYOUT);
	}

	String getNamedImagePath(String imageName) {
		final String EXT = ".png";
		return (getFolderPath() + imageName + EXT);
	}

	void removeLayoutAt(int slot) {
		if (layouts != null) {
			try {
				// An out-of-range slot is ignored.
				layouts.remove(slot);
			} catch (Exception e) {
			}
		}
	}

	void removeLayout(LayoutItem layout) {
		if (layouts != null) {
			try {
				layouts.remove(layout);
			} catch (Exception e) {
			}
		}
	}

	public void endHeaderEdit() {
		if (header != null) {
			header.endEdit();
		}
	}

	/**
	 * Rebuilds item tags from captions; a null caption keeps the old tag. With no header display
	 * item, the title becomes "No Title".
	 */
	public void applyTitles() {
		if (album != null) {
			if ((header != null) && (header.displayItem != null)) {
				album.setTitle(header.getDisplayTitle());
				String caption = header.toXml(this);
				if (caption != null) {
					header.displayItem.setTag(caption);
				}
			} else {
				album.setTitle("No Title");
			}
			for (int i = 0; i < getLayoutCount(); i++) {
				LayoutItem layout = getLayout(i);
				if ((layout != null) && (layout.displayItem != null)) {
					String caption = layout.toXml(this);
					if (caption != null) {
						layout.displayItem.setTag(caption);
					}
				}
			}
		}
	}

	public void resetLayoutFlags() {
		LayoutItem layout;
		for (int i = 0; i < getLayoutCount(); i++) {
			layout = getLayout(i);
			// Only marked photo items change; they are also set inactive.
			if ((layout instanceof PhotoItem) && ((PhotoItem) layout).isMarked()) {
				layout.setChecked(false);
				layout.setActive(false);
			}
		}
	}

	public void setLayoutFlags() {
		LayoutItem layout;
		for (int i = 0; i < getLayoutCount(); i++) {
			layout = getLayout(i);
			if ((layout instanceof PhotoItem) && ((PhotoItem) layout).isMarked()) {
				layout.setChecked(true);
				layout.setActive(false);
			}
		}
	}

	void setHeaderFocused(boolean focused) {
		if (header != null) {
			// Requires header.displayItem to be non-null when focusing.
			if (focused) {
				header.setHighlighted(true, false);

				header.displayItem.getStyle().setDepth(.99f);
				MyGLRenderer.requestRender();
			} else {
				header.setHighlighted(false, false);
			}
		}
	}

	void updatePagingLines() {
		if (LayoutController.isTabletLayout() && (pager != null)) {
			if (pagingLines == null) {
				pagingLines = new ArrayList();
			}

			// One line per full page of rows, using integer division, e.g. 7 rows at 3 per page
			// gives 2 lines.
			int linesToCreate = (pager.getRowCount() / App.layoutController.getEdgeWidth());
			boolean visible = App.layoutController.isEditingState();
			int listSize = pagingLines.size();
			if (listSize <= linesToCreate) {
				// list is not large enough, update any existing items and append
				// new items as needed
				for (int count = 0; count < listSize; count++) {
					((PagingLineMarker) pagingLines.get(count)).setVisible(visible);
				}
				// New lines are created only while visible; otherwise existing lines are just
				// hidden.
				if (visible) {
					for (int count = listSize; count < linesToCreate; count++) {
						PagingLineMarker line = new PagingLineMarker(this, this, count);
						line.setVisible(visible);
						pagingLines.add(line);
					}
				}
			} else {
				// list is too large, update the remaining markers and then
				// remove the extra elements
				for (int count = 0; count < linesToCreate; count++) {
					((PagingLineMarker) pagingLines.get(count)).setVisible(visible);
				}
				// Removing from the end keeps the remaining indices valid; release also takes the
				// marker off the page.
				for (int count = listSize - 1; count >= linesToCreate; count--) {
					((PagingLineMarker) pagingLines.get(count)).setVisible(false);
					((PagingLineMarker) pagingLines.get(count)).release();
					pagingLines.remove(count);
				}
			}
		}
	}

	void clearPagingLines() {
		int count;
		if (LayoutController.isTabletLayout() && (pagingLines != null)) {
			for (count = pagingLines.size() - 1; count >= 0; count--) {
				((PagingLineMarker) pagingLines.get(count)).setVisible(false);
				((PagingLineMarker) pagingLines.get(count)).release();
				pagingLines.remove(count);
			}
			pagingLines.clear();
		}
	}

}
