/*
 * Implements an album page's header: a date plus an optional title, drawn as a card bitmap by
 * dataCache.renderShareCard and persisted through ObjInfo in toXml and init. Rendering is always
 * renderHeader followed by setBitmap, which pushes the item's bitmap to the controller and records
 * the locale in bitmapKey. A tap opens the date picker (HeaderDateListener), the album layout, or
 * a title editor. The editor view is created by HeaderRefreshRunnable and later read back by
 * reloadPhoto through imageId. refreshHeader compares lastVersion and bitmapKey with the current
 * cache version and locale to decide whether to render again when a page opens.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import co.torvalor.details.util.LocaleUtil;
import co.torvalor.header.ShareCard;
import co.torvalor.header.ShareRenderer;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeaderItem extends LayoutItem {
	private String path;
	/**
	 * An empty title means no title. Such a header renders as a hint image keyed by locale and
	 * time, and only then does a locale change force a re-render.
	 */
	String title = "";
	Date date;
	/**
	 * This is filled lazily from date by getDateText and is persisted as the ObjInfo caption.
	 */
	private String dateText;

	/**
	 * refreshHeader re-renders any header whose stored lastVersion differs from this value or is
	 * missing. Changing it forces every header to redraw on its next refresh.
	 */
	private static String cacheVersion = "20130717";  //2013-07-17
	private String lastVersion;

	/**
	 * This is the id returned by addHeaderView in HeaderRefreshRunnable. reloadPhoto uses it to
	 * fetch the edited path and title, then removes the view.
	 */
	String imageId;
	/** Path of the album's header.png, the display item's image. */
	String folderPath;
	/**
	 * Set when the header is tapped, and used later by HeaderDateListener and
	 * HeaderRefreshRunnable.
	 */
	AlbumPageLayout page;
	/**
	 * Locale of the last successful setBitmap, persisted in the ObjInfo language field.
	 */
	private String bitmapKey;

	/**
	 * Header scale in page coordinates, set by applyLayout. It is divided by the page scale before
	 * rendering and is also used to measure the tap zones.
	 */
	float scale;
    boolean highlighted = true;

    /**
     * Last card from renderHeader. Its line height sets the width of the edit zone.
     */
    private ShareCard headerImage;
    private float touchDownX;
    private float touchDownY;
    /**
     * Largest squared distance from the touch-down point seen during the current gesture.
     */
    private float touchDist;

	public HeaderItem() {
		super();
		if (displayItem != null) displayItem.setType("Header");
	}

	public static int headerColor() {
		return 0xFF525252;
	}

	Date getDate() { return date; }
	String getTitle() { return title; }
	String getDateText() {
		if (dateText == null || dateText.isEmpty())
			dateText = ShareRenderer.formatDate(date);
		return dateText;
	}

	public String textPath = App.lifeImageDir + "/text.jpg";
	static int cellSize = 28;

	// renders the header card and saves it as header_1.png beside header.png
	void saveHeaderImage() {
		try {
			int cardTop = 0;
			double actualScale = App.layoutController.getPageScale((AlbumPageLayout) null);
			float cardScale = (float)(scale * 1.0 / actualScale);
			int cardLeft = (int)(left * 1.0f / actualScale);
			int scaledTop = (int)(top * 1.0f / actualScale);
			int cardRight = (int)(right * 1.0f / actualScale);
			int cardBottom = (int)(bottom * 1.0f / actualScale);
			if (folderPath != null && !folderPath.isEmpty()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(folderPath, options);
				cardRight = options.outWidth;
				cardBottom = options.outHeight;
				cardLeft = 0;
			} else {
				cardTop = scaledTop;
			}
			ShareCard card = App.dataCache.renderShareCard(getDateText(), title, 2, cardScale, headerColor(),
								cardLeft, cardTop, cardRight, cardBottom, false);
			if (card != null) {
				Bitmap bitmap = card.getBitmap();
				if (bitmap != null && folderPath != null && !folderPath.isEmpty()) {
					// If the path does not contain header.png, replace leaves it unchanged and the
					// card is written to folderPath itself.
					String outPath = folderPath.replace("header.png", "header_1.png");
					File file = new File(outPath);
					FileOutputStream stream = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						stream.flush();
					} finally {
						stream.close();
					}
					// The card bitmap is used only for this file, so it is recycled once written.
					if (bitmap != null) bitmap.recycle();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The result is the date as yyyy/MM/dd, followed by " - " and the title when the title is
	 * non-empty. Without a date it returns "No Title", even when a title is set.
	 */
	public String getDisplayTitle() {
		String result;
		if (date != null) {
			result = new SimpleDateFormat("yyyy/MM/dd").format(date);
			if (title != null && title.length() > 0) {
				result = result + " - " + title;
			}
		} else {
			result = "No Title";
		}
		return result;
	}

	// label offset as a fraction of the item width
	void updateHintOffset() {
		if (displayItem != null && displayItem.getStyle() != null) {
			if (App.layoutController.isEditingState() && title != null && title.isEmpty() && LayoutController.isTabletLayout()) {
				float margin = scale == 21.875f ? 8.0f : 2.0f;
				displayItem.getStyle().touchOffset = (margin + ShareRenderer.measureSpace(2, scale)
						+ ShareRenderer.measureTextWidth(2, scale, getDateText())) * 1.0f / getWidth();
			} else {
				displayItem.getStyle().touchOffset = 0.0f;
			}
		}
	}

	@Override
	public LayoutItem copy() {
		// copyTo handles the base fields. dateText, folderPath, scale, page and lastVersion are
		// not copied, and dateText is rebuilt from date on demand.
		HeaderItem result = (HeaderItem) copyTo(new HeaderItem());
		if (result != null && result instanceof HeaderItem) {
			result.path = path;
			result.date = date;
			result.title = title;
			result.imageId = imageId;
			result.bitmapKey = bitmapKey;
		}
		return result;
	}

	// create xml from info
	@Override
	public String toXml(AlbumPageLayout lout) {
		if (objInfo == null) objInfo = new ObjInfo();
		if (objInfo != null) {
			objInfo.setType(ObjType.HEADER);
			objInfo.setTimeStamp(date.getTime());
			objInfo.setCaption(getDateText());
			objInfo.setText(title);
			objInfo.setLanguage(bitmapKey);
			objInfo.setCondition(lastVersion);
			try {
				return objInfo.toXml();
			} catch (Exception e) {
			}
		}
		return null;
	}

	// create info from ObjInfo
	@Override
	public void init(AlbumPageLayout lout, ObjInfo jInfo) {
		if (jInfo != null) {
			readBase(lout, jInfo);
			// The display item's bitmap path is the album's header.png, which saveHeaderImage uses
			// for size and output path.
			if (displayItem != null) folderPath = displayItem.getBitmap().getPath();
			date = new Date(jInfo.getTimeStamp());
			dateText = jInfo.getCaption();
			// A stored caption wins over the date. The fallback here uses the short format, while
			// getDateText uses formatDate.
			if (dateText == null || dateText.isEmpty()) {
				dateText = ShareRenderer.formatShortDate(date); //if not exist date text, use default str formatter
			}
			title = jInfo.getText();
			bitmapKey = jInfo.getLanguage();
			lastVersion = jInfo.getCondition();
		}
	}

	//update headers when opening if locale changes
	void refreshHeader(AlbumPageLayout lout, String loc, boolean save) {
		// A render happens when forced by save, when an untitled header (whose hint text depends
		// on locale) was drawn for another locale, or when the cache version is missing or
		// differs. lastVersion is updated first so the next toXml stores the current version.
		if (save || (
			  (lout != null && loc != null && loc.length() > 0 && !loc.equals(bitmapKey)
			   && title != null && title.isEmpty())
			  || lastVersion == null
		      || lastVersion.compareTo(cacheVersion) != 0
		)) {
			lastVersion = cacheVersion;
			renderHeader(lout, scale, (int)left, (int)top, (int)right, (int)bottom, date, loc);
			setBitmap(lout, bitmap, loc);
		}
	}

	/**
	 * Coordinates are divided by the page scale before rendering. The text comes from getDateText,
	 * and the date argument only feeds the image key. A titled header (or a null title) refreshes
	 * the "header" bitmap. An empty title stores a hint image keyed by locale and timestamp, so
	 * each locale and date gets its own image.
	 */
	void renderHeader(AlbumPageLayout lout, float hdrScale, int left, int top, int right, int bottom, Date date, String loc) {
		try {
			double actualScale = App.layoutController.getPageScale(lout);
			String dateStr = getDateText();
			headerImage = App.dataCache.renderShareCard(dateStr, title, 2,
								(float)(hdrScale * 1.0 / actualScale), headerColor(),
								(int)(left * 1.0f / actualScale),
								(int)(top * 1.0f / actualScale),
								(int)(right * 1.0f / actualScale),
								(int)(bottom * 1.0f / actualScale), true);
			if (headerImage != null) {
				if (title == null || !title.isEmpty())
					refreshBitmap(lout, "header", headerImage.getBitmap());
				else
					setImage(lout, headerImage.getBitmap(), "hint_header_" + loc + "_" + date.getTime() + "_header");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * scale is set first because renderHeader and the tap-zone checks read it. doPlace places the
	 * item through the controller; otherwise only the bounds change. Rendering happens on rebuild
	 * or when there is no display item yet.
	 */
	public void applyLayout(AlbumPageLayout lout, float [] bounds, float hdrScale, boolean doPlace, boolean rebuild, boolean highlighted) {
		scale = hdrScale;
		if (doPlace) App.layoutController.applyItemArray(lout, this, bounds, true, false);
		else setBounds(bounds);
		if (rebuild || displayItem == null) {
			String loc = LocaleUtil.getLocale();
			renderHeader(lout, hdrScale, (int)left, (int)top, (int)right, (int)bottom, date, loc);
			setBitmap(lout, this.bitmap, loc);
		}
		setHighlighted(highlighted, rebuild);

	}

	@Override
	public void setPath(String path) { this.path = path; }

	/**
	 * Item floats are pushed only on a change or when forced, which avoids redundant controller
	 * updates.
	 */
	public void setHighlighted(boolean highlighted, boolean forceRender) {
		if (forceRender || this.highlighted != highlighted) {
			this.highlighted = highlighted;
			App.layoutController.setItemFloats(this, 1, 0.99f, -1.0f);
		}
	}


	// After title edit, copy the result to header and re-render
	public void reloadPhoto(boolean doPlace, boolean highlighted, boolean rebuild) {
		String [] parts = App.dataCache.getViewPaths(imageId);
		if (parts != null && parts.length > 1 && parts[1] != null && !parts[1].equals(title)) {
			path = parts[0]; title = parts[1];
			if (page != null) {
				String loc = LocaleUtil.getLocale();
				renderHeader(page, scale, (int)left, (int)top, (int)right, (int)bottom, date, loc);
				App.layoutController.applyItemArray(page, this, getBounds(), true, false);
				setBitmap(page, this.bitmap, loc);
				page.markDirty();
			}
		}
		setHighlighted(highlighted, rebuild);
		notifyLayoutChanged();
		App.dataCache.removeFromContainerDelayed(imageId, 68L);
		App.dataCache.removeViewDelayed(imageId, 68L);
		App.layoutController.refreshHeaders();
		App.layoutController.clearBusy();
		App.layoutController.requestRefresh();
		App.layoutController.setVisible(true);
	}


	/**
	 * DOWN records the start point and MOVE tracks the largest squared distance. On UP, a gesture
	 * counts as a tap when that squared distance is below 18 × density. At density 2 the threshold
	 * is 36, which is a movement under 6 px. Only handled taps return true.
	 */
	public boolean handleTouch(Context context, AlbumPageLayout lout, MotionEvent event, boolean rightSide) {
		if (lout == null || event == null) return false;

		boolean result = false;

		float x = event.getX(), y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;
				touchDist = 0;
				result = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dist = (y - touchDownY) * (y - touchDownY) + (x - touchDownX) * (x - touchDownX); //use square, no need to compute sqrt
				if (dist > touchDist) touchDist = dist;
				result = false;
				break;
			case MotionEvent.ACTION_UP:
				if (touchDist < 18 * LayoutController.getDensity()) { //not moving
					// The screen y is converted to page coordinates. For example, y 100 with
					// scroll 500 and page offset 300 gives 300.
					int touchY = (int)(touchDownY + App.layoutController.getScrollTop() - lout.getTopOffset());
					if (contains((int)touchDownX, touchY) || App.layoutController.isTouchInBounds(x, y)) {
						page = lout;
						App.layoutController.currentAlbumIndex = lout.displayMode;

						// Checks run in order: the date zone (right side only) opens the picker,
						// and the edit zone opens the album layout only at zoom 1 but consumes the
						// tap either way. Any other right-side tap starts a title edit.
						if (rightSide && isInDateZone(touchDownX) ) {
							App.layoutController.hideProgress();
							App.dataCache.showDatePicker(context.getString(R.string.edit_header), date, new HeaderDateListener(this, rightSide));
							result = true;
							break;
						} else if (isInEditZone(touchDownX)) {
							if (App.layoutController.getZoomLevel() == 1.0f) {
								App.dataCache.setAlbumLayout(page);
							}
							result = true;
							break;
						}

						if (rightSide) {
							App.layoutController.setVisible(false); //hide during edit bar
							App.layoutController.setHeaderEditing();
							App.layoutController.showOverlay();
							App.layoutController.setAllFlags(false, false, false, false);
							scrollIntoView(page);
							final int scrollTo = App.layoutController.getScrollTop();
							App.layoutController.hideProgress();
							// The edit view is created after a short delay, using the scroll
							// position captured after scrollIntoView so its rectangle matches the
							// settled view.
							App.layoutController.handler.postDelayed(new HeaderRefreshRunnable(this, scrollTo), 18L);
							result = true;
						}
					}
				}
				break;
			default:
				result = false;
		}
		return result;
	}

	@Override
	public String getPath() {
		return path;
	}


	/**
	 * A null bitmap is ignored and bitmapKey keeps its old locale, so refreshHeader will retry
	 * later. lout must not be null.
	 */
	void setBitmap(AlbumPageLayout lout, Bitmap bitmap, String loc) {
		if (bitmap != null) {
			App.layoutController.setItemBitmap(lout, this, bitmap);
			lout.markDirty();
			bitmapKey = loc;
		}
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setDate(Date date) {
		this.date = date;
	}

	void setDateText(String dateText) {
		this.dateText = dateText;
	}

	//if header bottom bar is outside of the current screen, scroll into position
	protected void scrollIntoView(AlbumPageLayout lout) {
		float density = LayoutController.getDensity();
		boolean isTablet = LayoutController.isTabletLayout();
		int itemHeight = isTablet ? (int)(61 * 8 * density) : (int)(47 * 4 * density);
		int scrollGap = isTablet ? (int)(23 * density) : (int)(8 * density);

		int scrollTop = App.layoutController.getScrollTop();
		int topOffset = lout.getTopOffset();

		int checkLimit = (int)(itemHeight + (this.bottom + topOffset - App.layoutController.getViewHeight()));
		if (checkLimit > scrollTop) {
			App.layoutController.scrollToRow(0, checkLimit, true);
		}
		else if (top + topOffset - scrollGap < scrollTop) {
			float scrollLimit = App.layoutController.getOffsetFor(true);
			int newTop = (int)Math.max(top + topOffset - scrollGap, scrollLimit);
			App.layoutController.scrollToRow(0, newTop, true);
		}
	}

	/** Check if x is in the date area */
	boolean isInDateZone(float x) {
		// The zone spans the date text plus one space, measured from the header's left edge at the
		// current scale.
		float dateWidth = ShareRenderer.measureTextWidth(2, scale, getDateText()) + ShareRenderer.measureSpace(2, scale);
		return x <= left + dateWidth;
	}

	boolean isInEditZone(float x) {
		// The strip at the right edge is as wide as the card's line height, or 1.3 × height before
		// any card exists; a height of 40 gives 52 px.
		return x > right - (headerImage != null ? headerImage.getLineHeight() : 1.3f * (bottom - top));
	}

	/**
	 * Ends a title edit in progress so the edited title is saved.
	 */
	void endEdit() {
		// This does nothing unless a title editor was opened and its id stored.
		if (imageId != null) reloadPhoto(false, highlighted, false);
	}
}
