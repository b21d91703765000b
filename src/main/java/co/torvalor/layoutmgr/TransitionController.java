/*
 * Drives two kinds of timed work for the layout view. The first is zoom animation:
 * setZoomAnimated() starts a run of ZoomStepTask posts guarded by animToken and stepCount. The
 * second is batches of item moves: startBatch() builds an AnimBatch, and tick() throttles calls,
 * flushes the pending animators of every batch, and on forced ticks also flushes idle ones. When
 * no batches remain, ticking stops and the start item recorded by startBatch() is released.
 */
package co.torvalor.layoutmgr;

import java.util.ArrayList;

public class TransitionController {
    private LayoutItem pending;
    /**
     * Zoom steps still to run. An animToken of 0 means no zoom animation is active.
     */
    int stepCount = 0;
    LayoutController view = null;
    long animToken = 0;
    private long lastTime = 0;
    private long lastTick = 0;
    private boolean running = false;
    private ArrayList batches = null;
    boolean active = false;
    /**
     * Milliseconds that must pass between two ticks that do work; calls within this window return
     * at once.
     */
    long minInterval = 48;

    public TransitionController(LayoutController layoutController) {
        this.view = layoutController;
        this.batches = new ArrayList();
    }

    void activate() {
        this.active = true;
    }

    /**
     * Another step is posted 6 ms later only while a token and steps remain, the level lies in (0,
     * 1] and the current zoom differs from it. Otherwise the state is reset and the chain ends.
     */
    void animateTo(float level, long token) {
        if (this.animToken != 0 && this.stepCount > 0 && level > 0.0f && level <= 1.0f && this.view.zoomLevel != level) {
            this.view.handler.postDelayed(new ZoomStepTask(this, token, level), 6L);
        } else {
            reset();
        }
    }

    /**
     * An unchanged level, or a call without animation, sets the zoom at once. Otherwise 8 steps
     * start, under a new token taken from the clock. That token makes ZoomStepTask posts from an
     * earlier animation ignore themselves.
     */
    void setZoomAnimated(float level, boolean animated) {
        if (this.view.zoomLevel == level || !animated) {
            reset();
            this.view.setZoom(level);
            return;
        }
        this.stepCount = 8;
        this.animToken = System.currentTimeMillis();
        animateTo(level, this.animToken);
    }

    void tick(long now) {
        boolean force;
        if (this.active && this.running) {
            if (now - this.lastTime <= this.minInterval) {
                return;
            }
            this.lastTime = now;
            // A tick counts as forced when more than 688 ms have passed since the last forced
            // tick, so idle animators advance at most about that often.
            if (now - this.lastTick > 688) {
                this.lastTick = now;
                force = true;
            } else {
                force = false;
            }
            // With nothing left to run, ticking stops and the item recorded by startBatch() is
            // released once.
            if (this.batches == null || this.batches.size() <= 0) {
                stop();
                if (this.pending != null) {
                    this.pending.release();
                    this.pending = null;
                    return;
                }
                return;
            }
            // Runs from the end of the list so that removing a finished batch does not skip the
            // next one.
            for (int i = this.batches.size() - 1; i >= 0 && i < this.batches.size(); i--) {
                AnimBatch animBatch = (AnimBatch) this.batches.get(i);
                if (animBatch == null || !animBatch.hasWork()) {
                    this.batches.remove(animBatch);
                } else {
                    animBatch.flushPending();
                    if (force) {
                        animBatch.flushIdle(-1);
                    }
                }
            }
        }
    }

    /**
     * The starting item is remembered so that tick() can release it once all batches have drained.
     * begin() also restarts the throttle clocks.
     */
    void startBatch(AlbumPageLayout layout, int startItem, boolean update, int positionY) {
        this.pending = layout.getLayout(startItem);
        long now = System.currentTimeMillis();
        layout.lastTimestamp = now;
        AnimBatch batch = new AnimBatch(this, layout, startItem, now, update);
        batch.build(positionY);
        this.batches.add(batch);
        begin();
    }

    /**
     * A streaming update starts a 6-step animator at once. Otherwise the bounds are applied to the
     * view only when immediate is set, and are always stored on the item.
     */
    void updateItem(AlbumPageLayout layout, LayoutItem item, float[] bounds, boolean immediate, boolean streaming) {
        if (layout == null || item == null) {
            return;
        }
        if (streaming) {
            long now = System.currentTimeMillis();
            item.timestamp = now;
            ViewAnimator animator = new ViewAnimator(this, layout, item, bounds, immediate, now);
            if (streaming) {
                animator.stepsLeft = 6;
            } else {
                animator.stepsLeft = 0;
            }
            animator.start();
            return;
        }
        if (immediate) {
            this.view.applyItemFloats(layout, item, bounds);
        }
        if (item != null) {
            item.setBounds(bounds);
        }
    }

    /**
     * True only when both the new bounds and the item's current bounds fall in hidden rows.
     */
    boolean canRender(AlbumPageLayout layout, LayoutItem item, float[] bounds) {
        return this.view.isRowHidden(layout, bounds) && this.view.isRowHidden(layout, item.getBounds());
    }

    boolean canRenderAt(AlbumPageLayout layout, LayoutItem item, float[] bounds, int positionY) {
        return this.view.isOutsideView(layout, bounds, positionY) && this.view.isOutsideView(layout, item.getBounds(), positionY);
    }

    boolean differs(float a, float b, float threshold) {
        return Math.abs(a - b) > threshold;
    }

    /**
     * Counts as moved only if some edge differs by more than 0.99. For example, left 10.0 against
     * 10.5 is not moved, but against 11.0 it is (the difference of 1.0 exceeds 0.99).
     */
    boolean needsRedraw(LayoutItem item, float[] bounds) {
        return item != null && bounds != null && bounds.length == 4 && (differs(item.left, bounds[0], 0.99f) || differs(item.top, bounds[1], 0.99f) || differs(item.right, bounds[2], 0.99f) || differs(item.bottom, bounds[3], 0.99f));
    }

    void stop() {
        this.running = false;
    }

    /**
     * Exact comparison of all four edges; needs exactly four values.
     */
    boolean isChanged(LayoutItem item, float[] bounds) {
        return item != null && bounds != null && bounds.length == 4 && !(item.left == bounds[0] && item.top == bounds[1] && item.right == bounds[2] && item.bottom == bounds[3]);
    }

    /**
     * Both clocks start now, so the first working tick waits minInterval and the first forced tick
     * waits 688 ms.
     */
    void begin() {
        this.lastTick = System.currentTimeMillis();
        this.lastTime = this.lastTick;
        this.running = true;
        activate();
    }

    /**
     * Cancels any zoom animation and returns the zoom to 1.0.
     */
    void finish() {
        reset();
        this.view.setZoom(1.0f);
    }

    void reset() {
        this.stepCount = 0;
        this.animToken = 0L;
    }
}
