package co.torvalor.album;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the bar shown once the slide-up ends; the mirror of HideHintAnimationListener.
 */
class ShowHintAnimationListener implements Animation.AnimationListener {
	final ShowHintTextRunnable parent;

	ShowHintAnimationListener(final ShowHintTextRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		parent.parent.screen.hintLabel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
		// intentional noop
	}

	@Override
	public void onAnimationStart(final Animation animation) {
		// intentional noop
	}
}
