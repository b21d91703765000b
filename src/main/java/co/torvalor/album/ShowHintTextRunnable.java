/*
 * Delayed second half of CreateHintRunnable: if pendingHint is still set when it runs, it makes
 * the shared hint label visible with messageId as its text and, when asked, slides it up into
 * place.
 */
package co.torvalor.album;

import android.view.View;
import android.view.animation.TranslateAnimation;

import co.torvalor.layoutmgr.LayoutController;

class ShowHintTextRunnable implements Runnable {
	private final int messageId;
	private final boolean fromZero;
	final CreateHintRunnable parent;

	ShowHintTextRunnable(final CreateHintRunnable parent, final int messageId, final boolean fromZero) {
		this.parent = parent;
		this.messageId = messageId;
		this.fromZero = fromZero;
	}

	@Override
	public void run() {
		// pendingHint is read at run time, so a hide requested during the delay stops the show.
		if (parent.screen.pendingHint) {
			// Read before setVisibility, which would make isShown true and so suppress the slide.
			final boolean wasShown = parent.screen.hintLabel.isShown();
			parent.screen.hintLabel.setVisibility(View.VISIBLE);
			parent.screen.hintLabel.setText(this.messageId);

			if (this.fromZero && !wasShown) {
				final int delta = (int) (28 * LayoutController.getDensity());
				// Starts the label 28 dp below (42 px at density 1.5) and moves it up into place
				// over 680 ms.
				final TranslateAnimation animation = new TranslateAnimation(0, 0, delta, 0);
				animation.setDuration(680);
				animation.setAnimationListener(new ShowHintAnimationListener(this));
				parent.screen.hintLabel.startAnimation(animation);
			}
		}
	}
}
