/*
 * Holds every argument for one TextOverlayView and, when run, builds it in MODE_TEXT, tags it and
 * appends it to the screen's contentContainer. All values are final and fixed at construction, so
 * the view is built later from exactly what was captured.
 */
package co.torvalor.album;

import co.torvalor.media.TextOverlayView;

class AddAltMediaItemRunnable implements Runnable {
	private final int height;
	private final int horizontalMargin;
	private final String containerTag;
	private final double durationDecimal;
	private final int modifiedDateCompressed;
	private final String displayString;
	private final float textSize;
	private final int verticalMargin;
	private final int width;
	private final int longEdgeTrailing;
	final DataCache screen;

	AddAltMediaItemRunnable(final DataCache screen, final String displayString, final int height, final float textSize,
			final int width, final int horizontalMargin, final int verticalMargin,
			final int modifiedDateCompressed, final double durationDecimal, final int longEdgeTrailing,
			final String containerTag) {
		this.screen = screen;
		this.displayString = displayString;
		this.height = height;
		this.textSize = textSize;
		this.width = width;
		this.horizontalMargin = horizontalMargin;
		this.verticalMargin = verticalMargin;
		this.modifiedDateCompressed = modifiedDateCompressed;
		this.durationDecimal = durationDecimal;
		this.longEdgeTrailing = longEdgeTrailing;
		this.containerTag = containerTag;
	}

	@Override
	public void run() {
		// Arguments pass straight through in constructor order; this differs from
		// AddMediaItemRunnable only in choosing MODE_TEXT instead of MODE_EDIT.
		final TextOverlayView overlayView = new TextOverlayView(screen.context, TextOverlayView.MODE_TEXT,
				this.displayString, this.height, this.textSize, this.width, this.horizontalMargin,
				this.verticalMargin, this.modifiedDateCompressed, this.durationDecimal,
				this.longEdgeTrailing);
		// Tagging before addView makes the overlay findable by containerTag as soon as it joins
		// the container.
		overlayView.setTag(this.containerTag);
		// addView changes the view tree, so run must execute on the thread that owns
		// contentContainer, normally the UI thread.
		screen.contentContainer.addView(overlayView);
	}
}
