/*
 * Holds what ShareRenderer.renderShareCard produces for one row: the drawn bitmap and a line
 * height, plus the text and size passed at construction.
 */
package co.torvalor.header;

import android.graphics.Bitmap;

public class ShareCard {
	private int lineHeight;
	private String prefix;
	private String text;
	private Bitmap bitmap;
	private int width;
	private int height;

	public ShareCard(String prefix, String text, int width, int height) {
		super();
		this.prefix = prefix;
		this.text = text;
		this.width = width;
		this.height = height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getLineHeight() {
		return this.lineHeight;
	}

}
