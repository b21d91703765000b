/*
 * Advances an animated zoom by one step and then hands control back to animateTo(), which posts
 * the next step or ends the run. Each task carries the token of the animation that created it.
 */
package co.torvalor.layoutmgr;

class ZoomStepTask implements Runnable {
    final TransitionController owner;
    private final long token;
    private final float target;

    ZoomStepTask(TransitionController transitionController, long token, float target) {
        this.owner = transitionController;
        this.token = token;
        this.target = target;
    }

    @Override
    public void run() {
        // A token from a superseded or reset animation makes the task do nothing.
        if (this.owner.animToken != this.token) {
            return;
        }
        if (this.owner.stepCount > 0) {
            if (this.owner.view.zoomLevel != this.target) {
                // Each step covers the remaining gap divided by the remaining steps, so the steps
                // are even. For example, going from 1.0 to 2.0 with 8 steps gives 1.125, then 1.25
                // and so on. The last step sets the target exactly, so rounding cannot leave the
                // zoom short of it.
                float next = this.owner.view.zoomLevel + ((this.target - this.owner.view.zoomLevel) / this.owner.stepCount);
                if (this.owner.stepCount == 1) {
                    next = this.target;
                }
                this.owner.view.setZoom(next);
                TransitionController transitionController = this.owner;
                transitionController.stepCount--;
            } else {
                // The target was already reached, so the remaining steps are cleared and
                // animateTo() then resets the state.
                this.owner.stepCount = 0;
            }
            this.owner.animateTo(this.target, this.token);
            return;
        }
        this.owner.reset();
    }
}
