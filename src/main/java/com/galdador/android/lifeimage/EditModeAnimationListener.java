/*
 * When an animation ends, this switches the Main screen's action bar to its green styling and
 * hides the actions row; start and repeat are ignored.
 */
package com.galdador.android.lifeimage;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

class EditModeAnimationListener implements Animation.AnimationListener {
  final Main owner;

  EditModeAnimationListener(Main owner) {
    this.owner = owner;
  }

  @Override
    public void onAnimationEnd(Animation arg0) {
    owner.appNameView.setTextColor(Color.WHITE);

    // The shadow has radius 1, is offset 0 right and 2 down, and is opaque green (alpha 0xFF).
    owner.appNameView.setShadowLayer(1, 0, 2, 0xFF6A9B10);

    // modeButton is static on Main, so it is reached through the class and not through the owner.
    Main.modeButton.setImageResource(R.drawable.ic_edit);
    owner.moreButton.setImageResource(R.drawable.ic_more_green);
    owner.actionBarView.setBackgroundResource(R.drawable.action_bar_background_green);
    owner.splitLine1.setBackgroundResource(R.drawable.action_bar_split_line_green);
    owner.splitLine2.setBackgroundResource(R.drawable.action_bar_split_line_green);

    owner.actionsLayout.setVisibility(View.GONE);
  }

  @Override
    public void onAnimationRepeat(Animation arg0) {
  }

  @Override
    public void onAnimationStart(Animation animation) {
  }
}
