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
		// Tagged so it can be found in mainContainer by tag.
		final TextHintView overlayView = new TextHintView(screen.activity);
		overlayView.setTag(tag);
		screen.mainContainer.addView(overlayView);
	}
}
