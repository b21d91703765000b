/*
 * Captures the size, margins, model id, date value and text for one HighlightView so the view is
 * created only when this runs, from the values fixed at construction.
 */
package co.torvalor.album;

import co.torvalor.highlight.HighlightView;

/**
 * Holds tile parameters and, when run, adds a HighlightView to contentContainer.
 */
class AddItemTileRunnable implements Runnable {
	private final int height;
	private final int modelId;
	private final int modifiedDateCompressed;
	private final String displayString;
	private final int horizontalMargin;
	private final int verticalMargin;
	private final int width;
	private final String containerTag;
	final DataCache screen;

	AddItemTileRunnable(final DataCache screen, final int height, final int modelId,
			final String displayString, final int horizontalMargin, final int modifiedDateCompressed,
			final int verticalMargin, final int width, final String containerTag) {
		this.screen = screen;
		this.height = height;
		this.modelId = modelId;
		this.displayString = displayString;
		this.horizontalMargin = horizontalMargin;
		this.modifiedDateCompressed = modifiedDateCompressed;
		this.verticalMargin = verticalMargin;
		this.width = width;
		this.containerTag = containerTag;
	}

	@Override
	public void run() {
		// HighlightView takes the same argument order as this constructor, minus screen and tag,
		// so a parameter added to one must be threaded through both.
		final HighlightView overlayView = new HighlightView(screen.context, this.height, this.modelId,
				displayString, this.horizontalMargin, this.modifiedDateCompressed,
				this.verticalMargin, this.width);
		overlayView.setTag(this.containerTag);
		// addView must run on the thread that owns contentContainer, normally the UI thread.
		screen.contentContainer.addView(overlayView);
	}
}
