/*
 * Base class for layout items that carry a caption band along their bottom edge and a date label.
 * Static helpers size the band and text from LayoutController's tablet flag and density, and
 * renderCaption draws ellipsized white text on a translucent strip. Each instance holds the
 * caption text and the item's date, taken from EXIF or file times with the page date as fallback.
 * It also keeps shown and locked state. applyCaption and setShown mark the owning page dirty and
 * push changes through updateCaption, updateDate and refresh. onTap does one of three things:
 * starts caption editing, opens a photo's map, or loads the item into the overlay.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import co.torvalor.album.DataCache;
import co.torvalor.data.ItemData;
import co.torvalor.details.util.PhotoUtils;

import com.galdador.android.lifeimage.App;

import java.util.Date;

public abstract class CaptionOverlay extends LayoutItem
{
	public CaptionOverlay()
	{
		super();

		if (displayItem != null)
			displayItem.setType("Caption");
	}

	/**
	 * Band height in dp before density scaling: 48 on tablet layouts, 58 otherwise.
	 */
	public static int getLineHeight()
	{
		return LayoutController.isTabletLayout() ? 48 : 58;
	}

	public static int getBandWidth()
	{
		return getCaptionWidth(0);
	}

	public static int getTextSize()
	{
		return LayoutController.isTabletLayout() ? 22 : 20;
	}

	public static int getScaledTextSize()
	{
		return (int)(LayoutController.getScaledDensity() * getTextSize());
	}

	public static int getPadding()
	{
		return LayoutController.isTabletLayout() ? 23 : 12;
	}

	public static int getScaledPadding()
	{
		return (int)(LayoutController.getScaledDensity() * getPadding());
	}

	/**
	 * Text inset: 8 dp scaled by density on tablet layouts, but a fixed 3 px otherwise.
	 */
	public static float getEdgeOffset()
	{
		return LayoutController.isTabletLayout() ? 8 * LayoutController.getDensity() : 3;
	}

	/**
	 * Band height in pixels, e.g. 58 × density 2.0 = 116 on a non-tablet layout.
	 */
	public static int getCaptionWidth(int i)
	{
		int w = (int)(getLineHeight() * LayoutController.getDensity());

		return w;
	}

	/**
	 * 18 dp in pixels; onTap and hitTest add it to the band height to make the tap zone taller.
	 */
	public static int getMaxWidth()
	{
		return (int)(18 * LayoutController.getDensity());
	}

	/**
	 * Divides w by the page scale and rounds, e.g. 300 at scale 1.5 becomes 200. Returns null for
	 * null text or a non-positive size; otherwise the ellipsized text is drawn at 66.8% of h over
	 * a translucent black fill.
	 */
	public static Bitmap renderCaption(String text, int w, int h, boolean italic)
	{
		double s = 1;

		// Without a layout controller the scale stays 1.
		if (App.layoutController != null)
		{
			s = App.layoutController.getPageScale((AlbumPageLayout)null);
		}

		w = (int)(w/s + 0.5);	// still has an area in pixel, need scale the actual width

		Bitmap bmpCaption = null;

		if (text == null || text == "" || w <= 0 || h <= 0)
			return bmpCaption;

		int sts = getScaledTextSize();
		// The edge offset is passed as padding, so ellipsize leaves that much room on both sides.
		String displayed = ellipsize(text, w, sts, (int)getEdgeOffset());

		Paint p = new Paint();
		p.setTextSize(sts);
		p.setColor(Color.WHITE);
		p.setTypeface(italic ? android.graphics.Typeface.create(App.robotoRegular, android.graphics.Typeface.ITALIC) : App.robotoRegular);
		p.setAntiAlias(true);
		p.setShadowLayer(1, 0, 1, 0xff919191);

	    bmpCaption = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bmpCaption);
	    canvas.drawColor(0x60000000);
	    canvas.drawText(displayed, getEdgeOffset(), (int)(h * 0.668), p);

		return bmpCaption;
	}

	/**
	 * Returns {advance width, bounds height} in pixels, or {0, 0} for null text.
	 */
	public static int[] measureText(String text, int textSize)
	{
		int tsv[] = new int[2];

		if (text != null)
		{
			Paint textPaint = new Paint();
			textPaint.setTextSize(textSize);
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			tsv[0] = (int)(textPaint.measureText(text));
			tsv[1] = bounds.height();
		}

		return tsv;
	}

	/**
	 * Returns the text unchanged if it fits maxWidth with padding on both sides. Otherwise it
	 * trims characters from the end and appends "..." until the result fits, returning an empty
	 * string if nothing fits.
	 */
	public static String ellipsize(String text, int maxWidth, int textSize, int padding)
	{
		if (text == null || text == "")
		{
			text = "";
			return text;
		}

		int textWidth = measureText(text, textSize)[0] + padding * 2;

		if (textWidth < maxWidth)
			return text;

		// Cuts the text to 2·maxWidth/textSize characters first, e.g. maxWidth 200 at size 20
		// keeps 20, so the loop below needs fewer measurements.
		if (text.length() * textSize > maxWidth * 2)
		{
			int suspiciousLength = maxWidth * 2 / textSize;

			text = text.substring(0, suspiciousLength);	// truncate to improve the performance
		}

		String ellipsizedText = text + "...";

		// Drops one character per pass and remeasures with the ellipsis, because glyph widths
		// vary.
		while (measureText(ellipsizedText, textSize)[0] + padding * 2 > maxWidth)
		{
			if (text.length() <= 0)
			{
				text = "";
				return text;
			}

			text = text.substring(0, text.length() - 1);
			ellipsizedText = text + "...";
		}

		return ellipsizedText;
	}

	/**
	 * Null and empty both mean no caption; getCaption turns null into an empty string.
	 */
	String caption;
	String captionKey;

	/**
	 * Set when onTap put App.captionHint in as the caption, so clearCaption knows to take it back
	 * out.
	 */
	boolean captionAdded = false;
	boolean shown = false;
	boolean forceShown = false;

	String placeholder = "";
	String emptyText = "";

	/**
	 * Set when an edit placement starts and cleared again in removeCaption.
	 */
	boolean animating = false;

	ItemData date;
	/**
	 * Holds the date's time while shown and 0 otherwise; restoreCaption rebuilds the date from it.
	 */
	long timeMillis;


	/**
	 * Page this item was last tapped or animated on; isLocked and setDateVisible fall back to
	 * pageLayout when it is null.
	 */
	AlbumPageLayout item;

	/**
	 * Photos try the EXIF date, then the image's modified date; videos use the video's modified
	 * date. Any other item, or an empty path, yields null.
	 */
	static Date parseItemDate(LayoutItem layoutItem)
	{
		Date parsedDate = null;

		if (layoutItem instanceof PhotoItem)
		{
			String path = ((PhotoItem)layoutItem).getPath();

			if (path != null && path.length() > 0)
			{
				parsedDate = PhotoUtils.getExifDate(path);

				if (parsedDate == null)
					parsedDate = PhotoUtils.getImageDateModified(path);
			}
		}
		else if (layoutItem instanceof VideoItem)
		{
			String path = ((VideoItem)layoutItem).getPath();

			if (path != null && path.length() > 0)
				parsedDate = PhotoUtils.getVideoDateModified(path);
		}

		return parsedDate;
	}

	/**
	 * Same fallback order as parseItemDate, but chooses by the path's file type instead of the
	 * item's class.
	 */
	static Date parseDate(String path)
	{
		Date parsedDate = null;

		if (path != null && path.length() > 0)
		{
			if (LayoutInserter.isPictureFile(path))
			{
				parsedDate = PhotoUtils.getExifDate(path);

				if (parsedDate == null)
					parsedDate = PhotoUtils.getImageDateModified(path);
			}
			else if (LayoutInserter.isVideoFile(path))
			{
				parsedDate = PhotoUtils.getVideoDateModified(path);
			}
		}

		return parsedDate;
	}

	/**
	 * Tries the item's own date first, then the page's date; once date is set it is not parsed
	 * again.
	 */
	void loadDate()
	{
		if (date == null)
			date = toItemData(parseItemDate(this));

		if (date == null && item != null)
			date = toItemData(item.getDate());
	}

	public String getCaption()
	{
		return caption != null ? caption : "";
	}

	// offset that centres the text vertically within the caption line
	int getTextOffset()
	{
		// E.g. a 116 px band and 40 px text give an offset of 38.
		return (getCaptionWidth(0) - getScaledTextSize()) / 2;
	}

	void updateEditable()
	{
		setEditable(!isLocked());
	}

	/**
	 * The date is visible only when one exists and shown is set.
	 */
	void updateVisibility()
	{
		setDateVisible(!isDateHidden() && shown);
	}

	/**
	 * Redraws the date at the scaled left padding and edge offset; does nothing until a display
	 * item exists.
	 */
	void refresh()
	{
		if (displayItem != null)
		{
			int lpad = getScaledPadding();
			int yedge = (int)(getEdgeOffset());

			int dateLeft = lpad, dateBottom = yedge;

			loadDate();

			drawDate(date, dateLeft, dateBottom, dateBottom);
		}
	}

	/**
	 * Starts from y = bottom + ry − view height + 488 dp. If that is not below the scroll top, y
	 * stays at top while the band's top less a 28 dp margin is still at or below top. Otherwise y
	 * becomes that band top less the margin, but no less than getOffsetFor(true). Scrolls to y and
	 * returns it as the translated top.
	 */
	protected int placeCaption(final AlbumPageLayout item, boolean slide, final int duration)
	{
		float ds = LayoutController.getDensity();
		int m = (int)(ds * 28.0f);

		int top = App.layoutController.getScrollTop();

		int ry = item.getTopOffset();

		int y = (int)(bottom) + ry - App.layoutController.getViewHeight() + (int)(488.0f * ds);

		if (y <= top)
		{
			if (bottom - getCaptionWidth(getCaptionLines()) + ry - m >= top)
			{
				y = top;
			}
			else
			{
				y = Math.max((int)bottom - getCaptionWidth(getCaptionLines()) + ry - m, App.layoutController.getOffsetFor(true));
			}
		}

		App.layoutController.scrollToLocation(0, y, true, slide, duration);

		return y;
	}

	@Override
	public LayoutItem copyTo(LayoutItem newCopy)
	{
		// Only a CaptionOverlay target receives the caption text and key.
		if (newCopy instanceof CaptionOverlay)
		{
			((CaptionOverlay)newCopy).caption = caption;
			((CaptionOverlay)newCopy).captionKey = captionKey;
		}

		return super.copyTo(newCopy);
	}

	/**
	 * On an unlocked item with a caption, a tap inside the band zone starts editing. It stops
	 * scrolling, shows the overlay, scrolls via placeCaption, and runs an ImageLayoutTask 288 ms
	 * later. Otherwise a photo whose map icon was hit opens its map, and any other tap loads the
	 * item into the overlay and shows the hints.
	 */
	public void onTap(final AlbumPageLayout item, final float xTap, float yTap, int[] touchConfinement)
	{
		App.layoutController.setPendingSubIndex(this.index);

		int top = App.layoutController.getScrollTop();

		double s = App.layoutController.getPageScale(item);

		this.item = item;

		int ry = item.getTopOffset();

		if (!isLocked())
		{
			// The band zone lies between left and right, and up to (band height + 18 dp) × s above
			// bottom. That bottom is shifted by the page offset ry and the scroll top so it
			// compares with the tap's screen coordinates.
			if (caption != null && caption.length() > 0 && xTap > left && xTap < right && yTap > bottom + ry - top - (getCaptionWidth(getCaptionLines()) + getMaxWidth()) * s && yTap < bottom + ry - top)
			{
				App.layoutController.abortScroll();
				App.layoutController.finishTransition();

				App.layoutController.overlay.showLayout();
				App.layoutController.setCaptionEditing();

				int translatedTop = placeCaption(item, false, 288);
				animating = true;

				App.layoutController.setCaptionEditing();
				// Uses the same 288 ms given to placeCaption as the scroll duration.
				App.layoutController.handler.postDelayed(new ImageLayoutTask(this, item, translatedTop, s), 288);

				return;
			}
		}

		if (!(this instanceof PhotoItem) || !((PhotoItem)this).hasCoordinates() || isMapHidden() || !hitMapIcon(item, xTap, yTap))
		{
			if (this instanceof PhotoItem)
				App.layoutController.setAllFlags(!isDateHidden(), !isMapHidden() && ((PhotoItem)this).hasCoordinates(), shown, ((PhotoItem)this).showingMap);
			else
				App.layoutController.setAllFlags(!isDateHidden(), false, shown, forceShown);
			App.layoutController.overlay.loadImageFromRect(displayItem, getPath(), touchConfinement, false, true, getCropRect(), getFrameStyle());
			int captionTop = getCaptionTop();
			// An empty caption gets App.captionHint as placeholder text, and captionAdded records
			// that so clearCaption can remove it.
			if (caption == null || caption.length() == 0)
			{
				applyCaption(this.item, true, captionTop, App.captionHint);
				captionAdded = true;
			}

			if (this instanceof PhotoItem)
			{
				App.layoutController.showHint(item, this, App.instance.getString(com.galdador.android.lifeimage.R.string.double_tap_to_reposition));
			}

			App.layoutController.showFirstTimeHint(5, (int)right, (int)bottom + ry - top + DataCache.getHintOffset());
		}
		else
		{
			((PhotoItem)this).openMapView(item);
		}
	}

	void showCaption(AlbumPageLayout a, boolean drop, String c) {
		applyCaption(a, isLocked() ? false : drop, getCaptionTop(), c);
	}

	/**
	 * Drops the caption in only when the text is non-empty.
	 */
	void refreshCaption(AlbumPageLayout a, final int m) {
		applyCaption(a, (caption != null && !caption.isEmpty()), m, caption);
	}

	/**
	 * Marks the page dirty only when the caption changes. It then rebuilds the caption layer,
	 * never dropping it on a locked item, and redraws the date.
	 */
	void applyCaption(AlbumPageLayout a, boolean drop, final int m, String c) {
		if (caption != c)
		{
			if (item != null)
				item.markDirty();

			caption = c;
		}

		updateCaption(a, isLocked() ? false : drop, m, c);
		refresh();
	}

	/**
	 * Same band-zone test as onTap, but takes the left, right and bottom edges from p[0], p[2] and
	 * p[3] of getRect(null, 0).
	 */
	protected boolean hitTest(final AlbumPageLayout item, float xTap, float yTap)
	{
		int[] p = getRect(null, 0);

		int top = App.layoutController.getScrollTop();

		double s = App.layoutController.getPageScale(item);

		int ry = item.getTopOffset();

		return !isLocked() && caption != null && caption.length() > 0 && xTap > p[0] && xTap < p[2] && yTap > p[3] + ry - top - s * (getCaptionWidth(getCaptionLines()) + getMaxWidth()) && yTap < p[3] + ry - top;
	}

	void setShown(AlbumPageLayout a, boolean s)
	{
		// Ignored when unchanged or when the item has no date, so shown stays false for undated
		// items.
		if (shown != s)
		{
			loadDate();

			if (date != null)
			{
				shown = s;

				if (shown)
					timeMillis = date.getTime();
				else
					timeMillis = 0;

				int lpad = getScaledPadding();
				int yedge = (int)(getEdgeOffset());

				int dateLeft = lpad, dateBottom = yedge;

				updateDate(a, s, date, dateLeft, dateBottom, dateBottom);

				if (item != null)
					item.markDirty();
			}
		}
	}

	void resetCaption(AlbumPageLayout a)
	{
		refreshCaption(a, getCaptionTop());
	}

	/**
	 * Ends caption editing. Re-shows pn[1] from the view paths stored under captionKey when it is
	 * non-empty, and otherwise shows no caption. It then finishes editing, removes the cached
	 * views and releases busy state and touch.
	 */
	public void removeCaption(final AlbumPageLayout a, boolean cancelled)
	{
		animating = false;

		String[] pn = App.dataCache.getViewPaths(captionKey);

		if (pn != null && pn.length > 0)
		{
			if (pn[1] != null && pn[1].length() > 0)
				showCaption(a, true, pn[1]);
			else
				showCaption(a, false, null);
		}

		App.layoutController.finishEditing(cancelled);
		App.dataCache.removeFromContainerDelayed(captionKey, 0);
		App.dataCache.removeViewDelayed(captionKey, 0);

		App.layoutController.clearBusy();
		App.layoutController.setVisible(false);
		App.layoutController.releaseTouch(a);
		a.setHeaderFocused(true);
	}

	void onLayoutChanged(AlbumPageLayout item)
	{
		if (this instanceof PhotoItem)
			((PhotoItem)this).refreshThumbnail(item);

		refresh();
		redraw();
	}

	void restoreCaption(AlbumPageLayout item)
	{
		// Rebuilds the date from the timeMillis saved by setShown; with 0 nothing changes.
		if (timeMillis != 0)
		{
			int lpad = getScaledPadding();

			shown = true;
			date = new ItemData(timeMillis);

			int dateLeft = lpad;
			int dateBottom = (int)(getEdgeOffset());

			updateDate(item, isDateHidden() ? false : true, date, dateLeft, dateBottom, dateBottom);
		}
	}

	/**
	 * Follows the same edit path as onTap, then relayouts around the band's top at the translated
	 * position. 288 ms later a TextLayoutTask runs with the caption as it was before.
	 */
	protected void animateCaption(AlbumPageLayout item)
	{
		App.layoutController.abortScroll();
		App.layoutController.finishTransition();

		this.item = item;

		App.layoutController.setCaptionEditing();

		String oldCaption = caption;

		double s = App.layoutController.getPageScale(item);

		int translatedTop = placeCaption(item, false, 288);

		animating = true;

		App.layoutController.setCaptionEditing();

		App.layoutController.maybeRelayout(getRect(item, translatedTop)[1]);

		App.layoutController.handler.postDelayed(new TextLayoutTask(this, oldCaption, item, translatedTop, s), 288);
	}

	public void clearCaption(AlbumPageLayout item)
	{
		// Takes back the hint caption that onTap added and redraws an empty caption as none; real
		// captions stay.
		if (caption == App.captionHint && captionAdded)
		{
			captionAdded = false;
			caption = null;
			showCaption(item, false, null);
		}
		else if (caption != null && caption.isEmpty())
		{
			showCaption(item, false, null);
		}
	}

	co.torvalor.display.Applique captionApplique;
	boolean editable = true;

	static ItemData toItemData(Date d)
	{
		return d == null ? null : new ItemData(d.getTime());
	}

	/**
	 * Items of a locked album keep their caption.
	 */
	boolean isLocked()
	{
		// Uses the tapped page when known, else the item's own pageLayout; with no page or album
		// the item counts as unlocked.
		AlbumPageLayout page = item != null ? item : pageLayout;
		return page != null && page.album != null && page.album.getLocked();
	}

	/**
	 * True when no date can be found for the item, so there is no date to show.
	 */
	boolean isDateHidden()
	{
		// Runs loadDate, so the date lookup happens on first use.
		loadDate();
		return date == null;
	}

	/**
	 * Only photos offer the map; PhotoItem overrides this.
	 */
	boolean isMapHidden()
	{
		return true;
	}

	/**
	 * PhotoItem overrides this with the GPS icon test.
	 */
	boolean hitMapIcon(AlbumPageLayout page, float x, float y)
	{
		return false;
	}

	@Override
	boolean hasCaption()
	{
		return caption != null && caption.length() > 0;
	}

	/**
	 * Height of the caption band, passed as m to applyCaption.
	 */
	int getCaptionTop()
	{
		// Band height for the current number of caption lines.
		return getCaptionWidth(getCaptionLines());
	}

	/** Inset of the caption band from the item's left, right and bottom edges. */
	int getBaseOffset()
	{
		return getInset();
	}

	/** Gap between the band bottom and the base offset; the band sits right on it. */
	int getLeftOffset()
	{
		return 0;
	}

	/**
	 * Caption layer along the bottom, drawn by a CaptionBitmapSource; an empty caption hides it.
	 */
	void updateCaption(AlbumPageLayout a, boolean drop, int m, String c)
	{
		// The sixth argument is getBaseOffset() + getLeftOffset() + m / 2, e.g. inset 10 and m 116
		// give 68. The next is true when not editable, and the last is true only when drop is set
		// and the text is non-empty.
		captionApplique = addApplique(RELOAD_ON_RESIZE_TAG, new CaptionBitmapSource(this, m, a), -1, -1, -1,
				getBaseOffset() + getLeftOffset() + m / 2, !editable, drop && c != null && c.length() > 0);
	}

	/**
	 * A locked item's caption layer keeps a fixed size.
	 */
	void setEditable(boolean editable)
	{
		this.editable = editable;
		if (captionApplique != null)
			captionApplique.setFixed(!editable);
	}

	void setDateVisible(boolean visible)
	{
		// Nothing is drawn without a date; uses the tapped page or, failing that, pageLayout.
		if (date != null)
			updateDate(item != null ? item : pageLayout, visible, date, getScaledPadding(), (int) getEdgeOffset(), (int) getEdgeOffset());
	}
}
