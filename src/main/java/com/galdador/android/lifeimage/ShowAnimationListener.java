/*
 * Restyles the action bar for browse mode only once the animation has finished, writing straight
 * into views held by the owning Main and into the static Main.modeButton; start and repeat do
 * nothing.
 */
package com.galdador.android.lifeimage;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the animation ends, restyles the action bar for browse mode with the browse icon and shows
 * actionsLayout.
 */
class ShowAnimationListener implements Animation.AnimationListener {
  final Main owner;

  ShowAnimationListener(Main owner) {
    this.owner = owner;
  }

  @Override
    public void onAnimationEnd(Animation arg0) {
    owner.appNameView.setTextColor(-11382190);
    owner.appNameView.setShadowLayer(1, 0, 2, -1);

    // modeButton is static, so it is read through the class rather than through owner.
    Main.modeButton.setImageResource(R.drawable.ic_browse);
    owner.moreButton.setImageResource(R.drawable.ic_more);
    owner.actionBarView.setBackgroundResource(R.drawable.action_bar_background);
    owner.splitLine1.setBackgroundResource(R.drawable.action_bar_split_line);
    owner.splitLine2.setBackgroundResource(R.drawable.action_bar_split_line);

    // Made visible last, after the icons and backgrounds are switched, so the actions appear with
    // the browse styling already applied.
    owner.actionsLayout.setVisibility(View.VISIBLE);
  }

  @Override
    public void onAnimationRepeat(Animation arg0) {
  }

  @Override
    public void onAnimationStart(Animation animation) {
  }
}
