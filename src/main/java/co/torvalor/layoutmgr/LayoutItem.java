package co.torvalor.layoutmgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.torvalor.display.Applique;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One object on an album page: its rect in page coordinates, its grid cell and span, the GL
 * display item it is bound to and the ObjInfo record it is saved as. The caption, date, text and
 * GPS icon layers ("appliques") are attached to the display item through their *BitmapSource
 * loaders.
 */
public abstract class LayoutItem {
	/**
	 * Substrings of the applique names whose bitmaps depend on the item width, so the tiles
	 * reload them on resize.
	 */
	public static final String RELOAD_ON_RESIZE_TAG = "caption";
	public static final String RELOAD_ON_RESIZE_ALT_TAG = "date";
	public static final String RELOAD_ON_RESIZE_EXTRA_TAG = "text";

	/** Item rect in page coordinates. */
	public float left, top, right, bottom;
	/** Start rect of a move animation. */
	public float startLeft, startTop, startRight, startBottom;
	/** Target rect {l, t, r, b}. */
	public float[] bounds;

	/** Position in the page list. */
	public int index = -1;
	/** Placed grid cell. */
	public int row, col;
	/** Cell spans. */
	public int rowSpan = 1, colSpan = 1;
	/** Span limits. */
	public int minRows = 1, maxRows = 8, minCols = 1, maxCols = 8;
	/** z-order on the page. */
	public int level;
	/** Token of the animation run that last moved the item. */
	public long timestamp;

	/** Current item bitmap and its cache key. */
	public Bitmap bitmap;
	public String bitmapKey;

	/** Saved record, written by toXml and read by init. */
	public ObjInfo objInfo;
	/** GL display item this layout is bound to. */
	public co.torvalor.display.PhotoItem displayItem;
	/** Page the item was last placed on or loaded into. */
	AlbumPageLayout pageLayout;

	Applique dateApplique;
	Applique textApplique;
	Bitmap captionBitmap;

	boolean ready = true;
	boolean selected = false;
	boolean hidden = false;
	boolean checked = false;
	boolean active = false;
	int state = 0;
	float[] properties = new float[4];
	/** Distance of the fingers when a pinch on this item began; 0 before the first getScaleFor. */
	float pinchStartDistance;

	public LayoutItem() {
		super();
	}

	public abstract LayoutItem copy();

	/**
	 * Copies the base fields to target and returns it. The display item is not shared.
	 */
	public LayoutItem copyTo(LayoutItem target) {
		if (target != null) {
			target.left = left;
			target.top = top;
			target.right = right;
			target.bottom = bottom;
			target.startLeft = startLeft;
			target.startTop = startTop;
			target.startRight = startRight;
			target.startBottom = startBottom;
			target.bounds = bounds != null ? bounds.clone() : null;
			target.index = index;
			target.row = row;
			target.col = col;
			target.rowSpan = rowSpan;
			target.colSpan = colSpan;
			target.minRows = minRows;
			target.maxRows = maxRows;
			target.minCols = minCols;
			target.maxCols = maxCols;
			target.level = level;
			target.timestamp = timestamp;
			target.bitmap = bitmap;
			target.bitmapKey = bitmapKey;
			target.objInfo = objInfo;
			target.pageLayout = pageLayout;
			target.state = state;
		}
		return target;
	}

	// ---- saved record

	/**
	 * Returns the ObjInfo XML of the item, or null. Subclasses set their type and fields.
	 */
	public String toXml(AlbumPageLayout page) {
		if (objInfo == null) objInfo = new ObjInfo();
		writeBase(page);
		try {
			return objInfo.toXml();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Initialises the item from its saved record.
	 */
	public void init(AlbumPageLayout page, ObjInfo info) {
		readBase(page, info);
	}

	/**
	 * Reads the fields every item saves: order, spans and path.
	 */
	void readBase(AlbumPageLayout page, ObjInfo info) {
		if (info == null) return;
		objInfo = info;
		pageLayout = page;
		if (info.getIndex() >= 0) index = info.getIndex();
		if (info.getRowCount() > 0) rowSpan = info.getRowCount();
		if (info.getColsCount() > 0) colSpan = info.getColsCount();
		if (info.getPath() != null && info.getPath().length() > 0) setPath(info.getPath());
	}

	/**
	 * Writes the fields every item saves: order, spans, path and the display item offset.
	 */
	void writeBase(AlbumPageLayout page) {
		if (objInfo == null) objInfo = new ObjInfo();
		objInfo.setIndex(index);
		objInfo.setRowCount(rowSpan);
		objInfo.setColsCount(colSpan);
		String path = getPath();
		if (path != null) objInfo.setPath(path);
		if (displayItem != null) {
			int[] offset = displayItem.getOffset();
			objInfo.setOffsetX(offset[0]);
			objInfo.setOffsetY(offset[1]);
		}
	}

	public String getPath() {
		return null;
	}

	public void setPath(String path) {
	}

	public String getLabel() {
		return null;
	}

	public void setLabel(String label) {
	}

	void refresh() {
	}

	// ---- geometry

	public void bindItem(co.torvalor.display.PhotoItem item) {
		displayItem = item;
	}

	public void setBounds(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	public void setBounds(float[] b) {
		if (b != null && b.length >= 4) setBounds(b[0], b[1], b[2], b[3]);
	}

	/**
	 * Sets the rect from a centre, a size and a scale; used while pinching a copy.
	 */
	public void setBounds(double cx, double cy, double w, double h, float scaleX, float scaleY) {
		float hw = (float)(w * scaleX / 2.0);
		float hh = (float)(h * scaleY / 2.0);
		setBounds((float)cx - hw, (float)cy - hh, (float)cx + hw, (float)cy + hh);
	}

	/**
	 * Moves the item and its display item to b.
	 */
	public void applyBounds(float[] b) {
		setBounds(b);
		if (displayItem != null && pageLayout != null && b != null && b.length >= 4)
			App.layoutController.applyItemBounds(pageLayout, this, b[0], b[1], b[2], b[3]);
	}

	public float[] getBounds() {
		return new float[] { left, top, right, bottom };
	}

	public float[] getRect() {
		return getBounds();
	}

	/**
	 * Screen rect for the given scroll top: page y plus the page offset minus the scroll top.
	 */
	public int[] getRect(AlbumPageLayout page, int scrollTop) {
		int offset = page != null ? page.getTopOffset() : 0;
		return new int[] { (int) left, (int) top + offset - scrollTop, (int) right, (int) bottom + offset - scrollTop };
	}

	/** {row, col, rowSpan, colSpan} */
	public int[] getCellBounds() {
		return new int[] { row, col, rowSpan, colSpan };
	}

	public float getMidX() {
		return (left + right) / 2.0f;
	}

	public float getMidY() {
		return (top + bottom) / 2.0f;
	}

	public int getWidth() {
		return (int) (right - left);
	}

	public int getHeight() {
		return (int) (bottom - top);
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	public void move(int dx, int dy) {
		setBounds(left + dx, top + dy, right + dx, bottom + dy);
	}

	/**
	 * Sets the size (w, h) keeping the centre, then shifts by (dx, dy).
	 */
	public void resize(float w, float h, float dx, float dy) {
		float cx = getMidX() + dx, cy = getMidY() + dy;
		setBounds(cx - w / 2.0f, cy - h / 2.0f, cx + w / 2.0f, cy + h / 2.0f);
	}

	public void setRect(int l, int t, int r, int b) {
		setBounds(l, t, r, b);
	}

	/**
	 * Puts the item into the page list at index (appended when index is negative) with the given
	 * spans. With refresh the page lays out again. Returns the slot.
	 */
	public int placeOnGridAt(AlbumPageLayout page, int rows, int cols, boolean refresh, int index) {
		pageLayout = page;
		if (page == null) return -1;
		rowSpan = rows;
		colSpan = cols;
		if (index < 0 || index > page.getLayoutCount()) page.placeLayout(this, rows, cols);
		else page.placeLayoutAt(this, rows, cols, index);
		page.markDirty();
		if (refresh) page.relayout(false, true, false, false, false);
		else if (page.pager != null) page.pager.place(this, this.index > 0 ? page.getLayout(this.index - 1).row : 0, this.index > 0 ? page.getLayout(this.index - 1).col : 0);
		// the item takes the bounds of its cell, which its display item and editor are built from
		setBounds(App.layoutController.computeBounds(page, row, col, rowSpan, colSpan));
		return this.index;
	}

	public int placeOnGrid(AlbumPageLayout page, int rows, int cols, boolean refresh) {
		return placeOnGridAt(page, rows, cols, refresh, -1);
	}

	public static int[] fitSize(int w, int h, int bmpW, int bmpH) {
		// Largest size with the bitmap's aspect that fits in w x h.
		if (bmpW <= 0 || bmpH <= 0) return new int[] { w, h };
		float s = Math.min(w * 1.0f / bmpW, h * 1.0f / bmpH);
		return new int[] { (int) (bmpW * s), (int) (bmpH * s) };
	}

	public static int[] fitRenderItem(int w, int h, co.torvalor.display.PhotoItem item) {
		if (item == null || item.getBitmap() == null) return new int[] { w, h };
		return fitSize(w, h, item.getBitmap().getWidth(), item.getBitmap().getHeight());
	}

	public static float getPinchDistance(float x0, float y0, float x1, float y1) {
		float dx = x1 - x0, dy = y1 - y0;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Ratio of the distance of the two fingers at (x0, y0) and (x1, y1) to their distance at the
	 * first call on this item, the copy that a pinch makes when it begins.
	 */
	public float getScaleFor(float x0, float y0, float x1, float y1) {
		float distance = getPinchDistance(x0, y0, x1, y1);
		if (pinchStartDistance <= 0) pinchStartDistance = distance;
		return pinchStartDistance <= 0 ? 1.0f : distance / pinchStartDistance;
	}

	/**
	 * Applies crop, padding, flip, alpha, tilt, scale and skew to a display item's style; negative
	 * values leave the alpha, scale and skew as they are.
	 */
	public static void applyStyle(co.torvalor.display.PhotoItem item, int cropMode, int padding, int flipMode, float alpha,
			int tiltMode, int scale, int skew) {
		if (item != null && item.getStyle() != null)
			item.getStyle().applyState(cropMode, padding, -1, -1, -1, flipMode, alpha, scale, skew, tiltMode, false);
	}

	// ---- display state

	public void setProperty(int key, float value) {
		if (key >= 0 && key < properties.length) properties[key] = value;
		if (displayItem != null && displayItem.getStyle() != null && key == 1) displayItem.getStyle().setAlpha(value);
	}

	public void setProperty(int key, float value, float value2) {
		setProperty(key, value);
		if (key + 1 >= 0 && key + 1 < properties.length && value2 >= 0) properties[key + 1] = value2;
	}

	public void setProperty(int key, int value, int value2, float value3) {
		if (key >= 0 && key < properties.length) properties[key] = value;
		if (key + 1 < properties.length) properties[key + 1] = value2;
		if (key + 2 < properties.length) properties[key + 2] = value3;
		applyStyle(displayItem, key, value, value2, value3, -1, -1, -1);
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setState(boolean selected, boolean hidden, int state) {
		this.selected = selected;
		this.hidden = hidden;
		this.state = state;
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	public void invalidate() {
		redraw();
	}

	public void redraw() {
		co.torvalor.display.MyGLRenderer.requestRender();
	}

	/**
	 * Ends the item's pressed state after a touch.
	 */
	public void release() {
		selected = false;
	}

	/**
	 * Records the current rect as the start of a move or resize.
	 */
	public void prepare() {
		startLeft = left;
		startTop = top;
		startRight = right;
		startBottom = bottom;
	}

	/**
	 * Pushes the item bitmap to its display item again and redraws.
	 */
	public void reload() {
		if (pageLayout != null && bitmap != null && displayItem != null)
			App.layoutController.setItemBitmap(pageLayout, this, bitmap);
		redraw();
	}

	/**
	 * Moves the item to its target bounds, the last step of a swap.
	 */
	public void applyLayout() {
		if (bounds != null) applyBounds(bounds);
	}

	/**
	 * Last step of a resize.
	 */
	public void finishLayout() {
		notifyLayoutChanged();
	}

	/**
	 * Text of a blank item; other items carry no blank text.
	 */
	public void setBlankText(String text) {
	}

	public void notifyLayoutChanged() {
		if (pageLayout != null) pageLayout.markDirty();
		redraw();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Image scroll offsets of the display item, handed to the edit frame as its image rect. */
	public int[] getCropRect() {
		return displayItem != null ? displayItem.getOffset() : new int[] { 0, 0 };
	}

	/** Image padding of the item's frame, handed to the edit frame. */
	public int getFrameStyle() {
		return getInset();
	}

	public int getType() {
		return objInfo != null && objInfo.getType() != null ? objInfo.getType().ordinal() : 0;
	}

	// ---- bitmaps

	/**
	 * Sets the item bitmap and its cache key.
	 */
	public void setImage(AlbumPageLayout page, Bitmap bmp, String key) {
		if (page != null) pageLayout = page;
		bitmap = bmp;
		bitmapKey = getCacheKey(page, key);
	}

	/**
	 * Sets a named bitmap, keyed per page, e.g. "video", "header" or "text".
	 */
	public void refreshBitmap(AlbumPageLayout page, String name, Bitmap bmp) {
		setImage(page, bmp, getPageCacheName(page, name));
	}

	/**
	 * Loads the named bitmap from an image file, e.g. the rendered text of a memo.
	 */
	public void refreshBitmap(AlbumPageLayout page, String name, String imagePath) {
		Bitmap bmp = imagePath != null && imagePath.length() > 0 ? BitmapFactory.decodeFile(imagePath) : null;
		if (bmp != null) refreshBitmap(page, name, bmp);
	}

	BmpMgr wrapBitmap(Bitmap bmp, String key, boolean generate) {
		if (bmp == null) return null;
		return App.pictureManager.getManager(bmp, key, null, null, generate);
	}

	// The key is the path the picture cache writes the bitmap to: a PNG in the temp folder.
	String getCacheKey(AlbumPageLayout page, String name) {
		return App.tempDir + "/" + name + ".png";
	}

	String getPageCacheKey(AlbumPageLayout page, String name) {
		return getCacheKey(page, getPageCacheName(page, name));
	}

	private String getPageCacheName(AlbumPageLayout page, String name) {
		String album = page != null ? page.getAlbumName() : "";
		return album + "_" + index + "_" + name + "_" + System.identityHashCode(this);
	}

	Bitmap loadResource(int resId, int w, int h) {
		Bitmap src = BitmapFactory.decodeResource(App.instance.getResources(), resId);
		if (src == null || w <= 0 || h <= 0) return src;
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * White anti-aliased text, one bitmap line per "\n".
	 */
	static Bitmap renderText(String text, int size, boolean shadow) {
		if (text == null) text = "";
		Paint p = new Paint();
		p.setTextSize(size);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		if (App.robotoRegular != null) p.setTypeface(App.robotoRegular);
		if (shadow) p.setShadowLayer(1, 0, 1, 0xff919191);
		String[] lines = text.split("\n", -1);
		int w = 1;
		for (String line : lines) w = Math.max(w, (int) Math.ceil(p.measureText(line)));
		Paint.FontMetrics fm = p.getFontMetrics();
		int lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
		Bitmap bmp = Bitmap.createBitmap(w + 2, Math.max(1, lineHeight * lines.length) + 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (int i = 0; i < lines.length; i++)
			canvas.drawText(lines[i], 1, 1 - fm.ascent + i * lineHeight, p);
		return bmp;
	}

	static String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy/MM/dd").format(date);
	}

	/**
	 * Ellipsizes text to the width of the display item less the insets.
	 */
	String clipText(co.torvalor.display.PhotoItem item, String text, int size) {
		int w = item != null ? item.width - getInset() * 2 : getWidth();
		return CaptionOverlay.ellipsize(text, w, size, 0);
	}

	/**
	 * Breaks text into lines that fit the display item width less the icon and insets.
	 */
	String wrapText(co.torvalor.display.PhotoItem item, String text, int size) {
		if (text == null) return "";
		int w = (item != null ? item.width : getWidth()) - getInset() * 2 - getIconSize() - PhotoItem.getPadding();
		if (w <= 0) return text;
		Paint p = new Paint();
		p.setTextSize(size);
		StringBuilder out = new StringBuilder();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String next = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && p.measureText(next) > w) {
				out.append(line).append('\n');
				line.setLength(0);
				line.append(word);
			} else {
				line.setLength(0);
				line.append(next);
			}
		}
		out.append(line);
		return out.toString();
	}

	static int getIconSize() {
		return (int) (LayoutController.getDensity() * 24.0f);
	}

	int getInset() {
		return PhotoItem.getPadding();
	}

	boolean hasCaption() {
		return false;
	}

	int getCaptionText() {
		return getCaptionLines();
	}

	int getCaptionLines() {
		return 1;
	}

	// ---- appliques

	Applique addApplique(String name, co.torvalor.display.BitmapLoader loader, int l, int r, int t, int b, boolean fixed, boolean visible) {
		if (displayItem == null || displayItem.getStyle() == null || displayItem.getStyle().tileManager == null) return null;
		return displayItem.getStyle().tileManager.getOrCreate(name, loader, false, l, r, t, b, fixed, visible);
	}

	/**
	 * Date label layer, drawn by a DateBitmapSource.
	 */
	void updateDate(AlbumPageLayout page, boolean visible, Date date, int offset, int marginX, int marginY) {
		if (date == null) return;
		dateApplique = addApplique(RELOAD_ON_RESIZE_ALT_TAG, new DateBitmapSource(this, date, offset, marginX, marginY, page),
				-1, -1, -1, -1, true, visible);
	}

	void drawDate(Date date, int offset, int marginX, int marginY) {
		updateDate(pageLayout, true, date, offset, marginX, marginY);
	}

	/**
	 * Wrapped text layer beside the GPS icon, drawn by a TextBitmapSource.
	 */
	void updateText(AlbumPageLayout page, boolean visible, String text, int size, int posX, int posY, int extent, boolean keep) {
		textApplique = addApplique(RELOAD_ON_RESIZE_EXTRA_TAG, new TextBitmapSource(this, text, size, page, posX, posY, extent, keep),
				-1, -1, -1, -1, true, visible);
	}

	/**
	 * GPS icon layer at the bottom left, drawn by a GpsIconBitmapSource.
	 */
	void updateGpsIcon(AlbumPageLayout page, boolean visible) {
		int n = getIconSize();
		addApplique("gps_icon", new GpsIconBitmapSource(this, page), getInset() + PhotoItem.getPadding() + n / 2, -1, -1,
				getInset() + PhotoItem.getPadding() + n / 2, true, visible);
	}
}
