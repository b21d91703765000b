/*
 * Hides the shared hint label unless pendingHint is set: with animate true and the label on
 * screen, it slides down by the bar height over 680 ms before going invisible, otherwise it
 * vanishes at once.
 */
package co.torvalor.album;

import android.view.View;
import android.view.animation.TranslateAnimation;

import co.torvalor.layoutmgr.LayoutController;

class HideHintRunnable implements Runnable {
	private final boolean fromMax;
	final DataCache screen;

	HideHintRunnable(final DataCache screen, final boolean animate) {
		this.screen = screen;
		this.fromMax = animate;
	}

	@Override
	public void run() {
		// Read when run, so a show requested after this was posted keeps the label up.
		if (!screen.pendingHint) {
			if (this.fromMax && screen.hintLabel.isShown()) {
				final int delta = (int) (28 * LayoutController.getDensity());
				final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, delta);
				animation.setDuration(680);
				animation.setAnimationListener(new HideHintAnimationListener(this));
				screen.hintLabel.startAnimation(animation);
			} else {
				screen.hintLabel.setVisibility(View.INVISIBLE);
			}
		}
	}
}
