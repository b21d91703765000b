/*
 * Finishes the slide-down started by HideHintRunnable by making the hint label invisible; a
 * TranslateAnimation does not keep its end offset, so without this the label would snap back into
 * view.
 */
package co.torvalor.album;

import android.view.View;
import android.view.animation.Animation;

class HideHintAnimationListener implements Animation.AnimationListener {
	final HideHintRunnable parent;

	HideHintAnimationListener(final HideHintRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		parent.screen.hintLabel.setVisibility(View.INVISIBLE);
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
