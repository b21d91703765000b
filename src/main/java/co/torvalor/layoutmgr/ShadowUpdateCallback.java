/*
 * After an animation ends, makes the group's full view visible and then applies the shadow setting
 * chosen when this callback was built. A null full view is left alone.
 */
package co.torvalor.layoutmgr;

import android.view.View;

class ShadowUpdateCallback implements EndCallback {
    final LayoutViewGroup group;
    private final boolean hasShadow;

    ShadowUpdateCallback(LayoutViewGroup grp, boolean shadow) {
        group = grp;
        hasShadow = shadow;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnd() {
        if (group.fullView != null) {
            group.fullView.setVisibility(View.VISIBLE);
            group.fullView.setHasShadow(hasShadow);
        }
    }
}
