/*
 * Forwards an animation's end event to an EndCallback and then takes the group's animating view
 * out of the group. Start and repeat events do nothing.
 */
package co.torvalor.layoutmgr;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final LayoutViewGroup group;
    private final EndCallback callback;

    AnimationEndListener(LayoutViewGroup grp, EndCallback cb) {
        group = grp;
        callback = cb;
    }

    /** {@inheritDoc} */
    @Override
    public void onAnimationEnd(Animation anim) {
        try {
            // The callback runs before the view is removed and the field is cleared, so it still
            // sees the animating view in place. If any step throws, the steps after it are
            // skipped.
            callback.onEnd();
            group.removeView(group.animatingView);
            group.animatingView = null;
        } catch (Exception e) {}
    }

    /** {@inheritDoc} */
    @Override
    public void onAnimationRepeat(Animation anim) {}

    /** {@inheritDoc} */
    @Override
    public void onAnimationStart(Animation anim) {}
}
