/*
 * Moves the floating panel while image_2 is dragged and settles it on release, following the same
 * steps as Image1TouchListener. The one difference is that the new top is lifted by one panel
 * height, so the panel's top rather than the touched image tracks the finger. ACTION_MOVE acts
 * only while panel.panelDragging is set and ACTION_UP only while image2Dragging is set; neither
 * flag is set here, and the reveal callback passed in shows image_1.
 */
package co.torvalor.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener to drag image2 icon.
 */
class Image2TouchListener implements View.OnTouchListener {

    final FloatPanel panel;

    private final RevealCallback reveal;

    Image2TouchListener(FloatPanel parent, RevealCallback revealCall) {

        panel = parent;
        reveal = revealCall;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Get physical X axis offset.
        panel.downRawX = event.getRawX();

        // Get physical Y axis offset.
        panel.downRawY = event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Get the list item logical X axis offset.
                panel.touchOffsetX = event.getX();

                // Get the list item logical Y axis offset.
                panel.touchOffsetY = event.getY();

                break;

            case MotionEvent.ACTION_MOVE:

                if (panel.panelDragging) {

                    panel.panelLeft = (int) (panel.downRawX - panel.touchOffsetX);

                    // panelSize is in dp, so it is multiplied by density; with panelSize 106 at
                    // density 2 the top moves up 212 pixels.
                    panel.panelTop = (int) (panel.downRawY - panel.bottomInset - panel.touchOffsetY
                            - panel.panelSize * panel.metrics.density);

                    // Snap to edge
                    panel.panelLeft = (int) (panel.panelLeft + 0.5f
                            * (panel.maxLeft + panel.maxRight)) / 2;

                    // Snap to another edge
                    if (!(-1f == panel.snapY)) {

                        panel.panelTop = (int) (panel.panelTop
                                + panel.snapY) / 2;
                    }

                    // Move to the new position.
                    if (FloatPanel.dragListener != null) {

                        FloatPanel.dragListener.onDragMove(panel.panelLeft,
                                panel.panelTop);
                    }

                    // refreshPosition clamps the new position, updates snapY and requests layout.
                    panel.refreshPosition();
                }

                break;

            case MotionEvent.ACTION_UP:

                if (panel.image2Dragging) {

                    if (FloatPanel.dragListener != null) {

                        FloatPanel.dragListener.onDragEnd(panel.panelLeft,
                                panel.panelTop);
                    }

                    // Check end X position.
                    if (panel.panelLeft < (panel.maxLeft - (panel.itemSize / 2))) {

                        // Animation.
                        panel.animateTo((int) panel.maxLeft, (int) panel.snapY, true, reveal);

                    } else {

                        // Animation.
                        panel.animateTo((int) panel.maxLeft, panel.panelTop, false, reveal);
                    }

                    panel.panelDragging = false;
                    panel.image2Dragging = false;
                }

                break;
        }

        // Returning false lets the image's click and long-click listeners still receive the event.
        return false;
    }
}
