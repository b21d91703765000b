package co.torvalor.album;

import co.torvalor.firsttime.TextHintView;

class AddTextHintRunnable implements Runnable {
	private final String tag;
	final DataCache screen;

	AddTextHintRunnable(final DataCache screen, final String tag) {
		this.screen = screen;
		this.tag = tag;
	}

	@Override
	public void run() {
		// Tagged so it can be found in sideContainer by tag.
		final TextHintView overlayView = new TextHintView(screen.context);
		overlayView.setTag(tag);
		screen.sideContainer.addView(overlayView);
	}
}
