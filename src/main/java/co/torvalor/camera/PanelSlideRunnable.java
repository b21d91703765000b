/*
 * Moves the panel toward a target in steps reposted every 20 ms, then finishes through a
 * non-animated animateTo call, which sets the exact position and passes the reveal callback on.
 */
package co.torvalor.camera;

class PanelSlideRunnable implements Runnable {

    final FloatPanel panel;

    private final int targetX;
    private final int targetY;
    private final RevealCallback callback;

    PanelSlideRunnable(FloatPanel parent, int endX, int endY,
                       RevealCallback revealCall) {

        panel = parent;
        targetX = endX;
        targetY = endY;
        callback = revealCall;
    }

    @Override
    public void run() {

        // Steps only while panel.firstLayout is true; once onConfigurationChanged clears it, the
        // slide stops where it is.
        if (!panel.firstLayout) {
            // Forbit layout request.
            panel.removeCallbacks(this);

        } else {

            int dx = Math.abs(targetX - panel.panelLeft);
            int dy = Math.abs(targetY - panel.panelTop);

            if (0 == dx && 0 == dy) {

                // Drops any pending repost before the final non-animated placement.
                panel.removeCallbacks(this);

                // Restore the frame.
                panel.animateTo(targetX, targetY, false, callback);

            } else {

                if (0 != dx) {

                    if (dx < 10) {

                        // Under 10 pixels, dividing by the distance moves exactly one pixel; from
                        // 10 up it moves a tenth of the gap, so a gap of 57 moves 5 and a gap of 4
                        // moves 1.
                        panel.panelLeft += (targetX - panel.panelLeft) / dx;
                    } else {

                        panel.panelLeft += (targetX - panel.panelLeft) / 10;
                    }
                }

                if (0 != dy) {

                    if (dy < 10) {

                        panel.panelTop += (targetY - panel.panelTop) / dy;
                    } else {

                        panel.panelTop += (targetY - panel.panelTop) / 10;
                    }
                }

                panel.refreshPosition();

                panel.postDelayed(this, 20);
            }
        }
    }
}
