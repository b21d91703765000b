/*
 * Draws a one-row share image: a prefix, a dash and an ellipsized title on a white bitmap, with a
 * share icon when the row is empty, and returns it inside a ShareCard. Every text size goes
 * through scaleForType, so the measuring helpers and the drawing paint use the same scaled size
 * and their widths agree. ellipsize trims titles using CaptionOverlay.measureText, and two helpers
 * format dates, returning an empty string for null.
 */
package co.torvalor.header;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;

import co.torvalor.layoutmgr.CaptionOverlay;
import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareRenderer {
	/**
	 * Loaded on the first empty card and reused by every later call, so the icon size chosen by
	 * screen diagonal at that first load sticks.
	 */
	public static Bitmap shareIcon = null;

	/**
	 * Width of two spaces at the scaled size, used as the left margin before the prefix.
	 */
	public static float measureSpace(int orientation, float textSize) {
		Paint paint = new Paint();
		textSize = scaleForType(orientation, textSize);
		paint.setTextSize(textSize);
		return paint.measureText("  ");
	}

	public static float measureTextWidth(int orientation, float textSize,
			String text) {
		Paint paint = new Paint();
		textSize = scaleForType(orientation, textSize);
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/**
	 * A screen diagonal of 8.0 or more gets the larger icon.
	 */
	public static int getShareIconId() {
		if (LayoutController.getScreenDiagonal() >= 8.0) {
			return R.drawable.event_share_icon;
		} else {
			return R.drawable.event_share_icon_small;
		}
	}

	public static Bitmap loadShareIcon(Activity ctx) {
		return BitmapFactory.decodeResource(ctx.getResources(),
				getShareIconId());
	}

	public static ShareCard renderShareCard(Activity ctx, String prefix,
			String text, int orientation, float textSize, int textColor,
			int left, int top, int right, int bottom, boolean isEmpty) {
		int width = right - left;
		int height = bottom - top;
		// Portrait bitmaps are 2 pixels taller than the bounds; the baseline below still uses the
		// unextended height.
		if (!LayoutController.isLandscape()) {
			height += 2;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (isEmpty) {
			canvas.drawColor(0xFFFFFFFF);
		} else {
			canvas.drawColor(0xFFFFFFFF);
		}
		float realTextSize = scaleForType(orientation, textSize);
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(realTextSize);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		float space = measureSpace(orientation, textSize);
		float prefixWidth = measureTextWidth(orientation, textSize, prefix);
		// The title gets what remains after the prefix, the margin and twice the row height, less
		// 38 on tablets: width 600, prefix 100, margin 10 and height 40 leave 410. Empty text
		// becomes the untitled string when isEmpty; otherwise it stays empty or null and no title
		// is drawn.
		String title = (text != null && text.length() != 0) ? ShareRenderer.ellipsize(
				text, (int) (width - prefixWidth - space - height * 2.0f
						- (LayoutController.isTabletScreen() ? 38 : 0)),
				(int) realTextSize)
				: isEmpty ? ctx.getResources().getString(R.string.un_titled)
						: text;
		// Centres text of the scaled size vertically and lifts it 3 pixels: height 40 and size 20
		// give 40 - 10 - 3 = 27.
		int rowBase = (int) ((bottom - top) - ((bottom - top) - realTextSize) / 2.0f) - 3;
		canvas.drawText(prefix, space, rowBase, paint);
		// untitled text is drawn in gray
		if (text == null || text.length() == 0) {
			paint.setColor(0xFF888888);
		}
		if (title != null && title.length() > 0)
			canvas.drawText(" - " + title, space + prefixWidth, rowBase, paint);
		if (isEmpty) {
			// add share icon
			if (shareIcon == null) {
				shareIcon = loadShareIcon(ctx);
			}
			// The icon fills a square about the row height, centred 0.8 heights from the right
			// edge: width 600 and height 40 give the rectangle 548,0 to 588,40.
			int iconLeft = width - (int) (height * 0.8f);
			int iconTop = height / 2;
			Rect rect = new Rect(iconLeft - height / 2, iconTop - height / 2,
					iconLeft + height / 2, iconTop + height / 2);
			Paint bmpPaint = new Paint();
			bmpPaint.setAntiAlias(true);
			bmpPaint.setFilterBitmap(true);
			canvas.drawBitmap(shareIcon, null, rect, bmpPaint);
		}
		// The card keeps the unextended size and no prefix; the line height is 1.5 times the
		// bitmap height, 60 for a height of 40.
		ShareCard card = new ShareCard(null, text, right - left, bottom - top);
		card.setBitmap(bitmap);
		int lineHeight = (int) (height * 1.5f);
		card.setLineHeight(lineHeight);
		return card;
	}

	/*
	 * Ellipsize text to fit specific size
	 */
	public static String ellipsize(String text, int requestedWidth, int textSize) {
		// Null yields an empty string.
		if (text == null || text == "") {
			return "";
		}
		// measure text width
		if (CaptionOverlay.measureText(text, textSize)[0] >= requestedWidth) {
			int end = text.length();
			if (end * textSize > requestedWidth * 2) {
				end = Math.max(0, (requestedWidth * 2) / textSize);
				text = text.substring(0, end);
			}
			while (CaptionOverlay.measureText(text + "...", textSize)[0] > requestedWidth) {
				int len = text.length();
				if (len <= 0) {
					return "";
				}
				text = text.substring(0, len - 1);
			}
			text += "...";
		}
		return text;
	}

	/**
	 * Orientations 0 and 2 are multiplied by the scaled density and others pass through: 14 with
	 * scaled density 2.0 becomes 28.
	 */
	public static float scaleForType(int orientation, float textSize) {
		float realTextSize = textSize;
		switch (orientation) {
		case 0:
		case 2:
			realTextSize *= LayoutController.getScaledDensity();
			break;
		default:
			break;
		}
		return realTextSize;
	}

	/**
	 * Uses the device's locale date format, obtained from the application instance.
	 */
	public static String formatDate(Date date) {
		return (date == null) ? "" : DateFormat
				.getDateFormat(App.instance).format(date);
	}

	/**
	 * Formats year/month/day and strips a leading zero from month and day, so 03 becomes 3 and 07
	 * becomes 7; the fixed substring positions assume a four-digit year.
	 */
	public static String formatShortDate(Date date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		String source = format.format(date);
		String y = source.substring(0, 4);
		String m = source.substring(5, 7);
		if (m.startsWith("0")) {
			m = m.substring(1);
		}
		String d = source.substring(8, 10);
		if (d.startsWith("0")) {
			d = d.substring(1);
		}

		return y + "/" + m + "/" + d;
	}

}
