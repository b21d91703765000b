/*
 * Tracks and drives the album view's vertical scroll offset, and the horizontal one when zoomed.
 * Drags move the view directly through scrollToPosition and applyScrollDelta. A lift either
 * springs back inside the limits or starts a Scroller fling, which ScrollThread advances through
 * update. offsetX and offsetY mirror the applied total and are reloaded from the renderer before
 * each drag step and after a fling. When a scroll ends, update returns to on-demand rendering and
 * posts FlingEndRunnable; after idle touch it posts IdleScrollRunnable.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import co.torvalor.display.MyGLRenderer;

import com.galdador.android.lifeimage.App;

public class ScrollController {

	private LayoutController owner;
	private Scroller scroller;
	private ScrollThread scrollThread;

	/**
	 * Running total of applied scroll, changed only by applyScrollDelta and
	 * syncOffsetFromRenderer.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	/**
	 * Set by updateLimits from the zoom; the minimums are always 0.
	 */
	private int maxX;
	private int maxY;
	private int minX;
	private int minY;

	private int targetX;
	private int targetY;

	/**
	 * Default only; the constructor replaces it with the system's scaled touch slop.
	 */
	int touchSlop = 18;
	/**
	 * 0 while idle, 1 once a drag has moved past the slop.
	 */
	private int touchState = 0;
	private long lastTouchTime = 0;
	boolean touching = false;
	boolean flinging = false;
	private long idleDelay = 4000;

	private long flingStartTime = 0;
	private boolean hasPendingFling = false;
	private int pendingDuration = 0;

	private float lastTouchX;
	private float lastTouchY;
	private float downY;

	private boolean flingMode = false;

	private float[] tempOffset = new float[] { 0, 0 };
	long lastFrameTime = 0;

	int scrollStep = 2;
	boolean autoScrolling = false;
	boolean reversed;

	public ScrollController(Context context, LayoutController controller) {
		owner = controller;
		scroller = MyGLRenderer.glView.getScroller();

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();

		// The field is null on a new instance, so each controller starts its own thread.
		if (scrollThread == null) {
			scrollThread = new ScrollThread(this);
			scrollThread.start();
		}
	}

	private void setPendingFling(boolean flag, int duration, long started) {
		hasPendingFling = flag;
		pendingDuration = duration;
		flingStartTime = started;
	}

	final void scrollToCurrent() {
		AlbumPageLayout current = owner.getCurrentAlbum();
		if (current != null) {
			owner.setDate(current.getDate());
		}
	}

	void updateAutoScroll() {
		int dist = scrollStep;
		if (reversed) {
			dist = -scrollStep;
		}

		if (autoScrolling) {
			// Keeps the offset between getOffsetFor(true) and content height minus view height and
			// top padding. With 3000, 1000 and 100, offset 1898 plus a step of 3 stops at 1900.
			if (offsetY + dist <= owner.getOffsetFor(true)) {
				scrollToPosition(getOffsetX(), owner.getOffsetFor(true), true);
			} else if (offsetY + dist >= owner.computeContentHeight()
					- owner.getViewHeight() - owner.getTopPadding()) {
				scrollToPosition(getOffsetX(),
						owner.computeContentHeight() - owner.getViewHeight()
								- owner.getTopPadding(), true);
			} else {
				scrollToPosition(getOffsetX(), offsetY + dist, true);
			}
		}
	}

	void updateLimits(float zoom) {
		minX = 0;
		// Horizontal room exists only when zoomed in: width 1080 at zoom 2 gives maxX 540.
		maxX = (zoom > 1.0f) ? (int) (owner.getViewWidth() * (zoom - 1.0f) / zoom) : 0;

		minY = 0;
		// Content 3000, padding 100, view 1000 and zoom 2 give maxY = 3000 - 100 - 500 = 2400.
		maxY = (int) (owner.computeContentHeight() - owner.getTopPadding() - owner.getViewHeight() / zoom);
	}

	void scrollWithinBounds(int distX, int distY) {
		int ox = 0, velocityX = 0, velocityY = 0;

		// Runs only when no scroll is running. Out-of-range offsets spring back in 388 ms;
		// otherwise the lift speed becomes a fling.
		if (scroller != null && isFinished()) {
			final int scrollX = getOffsetX();
			final int scrollY = getOffsetY();
			float zoom = owner.getZoomLevel();

			updateLimits(zoom);
			int OVERSCROLL_EXTRA = 1888;

			// auto-scroll within bounds on elastic
			if (scrollY < minY) {
				startScroll(scrollX, scrollY, ox, minY - scrollY, 388);
			} else if (scrollY > maxY) {
				// Limit auto-scroll within elastic top if it's high enough
				if (maxY >= owner.getOffsetFor(true)) {
					startScroll(scrollX, scrollY, ox, maxY - scrollY, 388);
				} else {
					startScroll(scrollX, scrollY, ox, owner.getOffsetFor(true)
							- scrollY, 388);
				}
			} else {
				int scaledX = (int) (distX * 0.68f);
				// At zoom 1 only vertical speed counts, scaled by 0.68, so distY -3000 gives
				// -2040. Other zooms divide both axes by the zoom.
				velocityY = (int) (distY * 0.68f);
				if (zoom != 1.0f) {
					velocityX = (int) (distX * 1.0f / zoom);
					velocityY = (int) (distY * 1.0f / zoom);
				}
				int MAX_FLING_VELOCITY = 5288;
				// Speeds are clamped to ±5288 and then negated, as in the drag step, where finger
				// motion and offset change have opposite signs.
				velocityX = Math.min(MAX_FLING_VELOCITY, Math.max(-MAX_FLING_VELOCITY, velocityX));
				velocityY = Math.min(MAX_FLING_VELOCITY, Math.max(-MAX_FLING_VELOCITY, velocityY));
				if (velocityX != 0 || velocityY != 0) {
					// Fling bounds reach 1888 past each limit; update clamps positions back inside
					// the limits.
					startFling(scrollX, scrollY, -velocityX, -velocityY,
							minX - OVERSCROLL_EXTRA,
							maxX + OVERSCROLL_EXTRA,
							minY - OVERSCROLL_EXTRA,
							maxY + OVERSCROLL_EXTRA);
				}
			}
		}
	}

	synchronized void scrollToPosition(int x, int y, boolean immediate) {
		// A negative target y resets the offset to 0: offset 300 with y -50 gives a delta of -300.
		if (y >= 0) {
			applyScrollDelta(x - offsetX, y - offsetY, immediate);
		} else {
			applyScrollDelta(x - offsetX, -offsetY, immediate);
		}
	}

	void scrollTo(int x, int y, boolean smooth, boolean instant, int duration) {
		if (scroller != null) {
			abortScroll();
			// Animates only when a positive duration is given without instant; otherwise the
			// offset jumps at once.
			if (isFinished() && !instant && duration > 0) {
				final int startX = getOffsetX();
				final int startY = getOffsetY();
				int dx = x - startX;
				int dy = y - startY;
				startScroll(startX, startY, dx, dy, duration);
			} else {
				scrollToPosition(x, y, true);
			}
		}
	}

	synchronized void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Not a fling, so update does not clamp it. flinging makes update post FlingEndRunnable
		// when it ends, and continuous rendering runs until then.
		flingMode = false;
		flinging = true;
		updateLimits(owner.getZoomLevel());
		setContinuous(true);
		if (scroller != null) {
			scroller.startScroll(startX, startY, dx, dy, duration);
		}
	}

	synchronized void startFling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY) {
		flingMode = true;
		flinging = true;

		updateLimits(owner.getZoomLevel());
		setContinuous(true);

		if (scroller != null) {
			scroller.fling(startX, startY, velX, velY, minX, maxX, minY, maxY);
		}

		// The vertical speed also goes to the scroll view, scaled by its page scale.
		if (owner.scrollView != null) {
			owner.scrollView.fling((int) (velY * owner.getPageScale((AlbumPageLayout) null)));
		}
	}

	void setContinuous(boolean flag) {
		if (flag) {
			MyGLRenderer.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		} else {
			MyGLRenderer.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	void startAutoScroll(boolean reverse, int _step) {
		autoScrolling = true;
		reversed = reverse;
		// Step by |_step|: above 128 gives 4, above 68 gives 3, above 28 gives 2, otherwise 1. For
		// example, 100 gives 3.
		if (Math.abs(_step) > 128) {
			this.scrollStep = 4;
		} else if (Math.abs(_step) > 68) {
			this.scrollStep = 3;
		} else if (Math.abs(_step) > 28) {
			this.scrollStep = 2;
		} else {
			this.scrollStep = 1;
		}
	}

	/**
	 * x and y reach scrollWithinBounds as lift speeds, not positions; every event is reported as
	 * handled.
	 */
	boolean onTouchEvent(MotionEvent event, int x, int y) {
		markTouchTime();

		final int action = event.getAction();
		final float tx = event.getX();
		final float ty = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (!isFinished()) {
				abortScroll();
			}

			lastTouchX = tx;
			lastTouchY = ty;
			touchState = isFinished() ? 0 : 1;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (downY == -1) {
				downY = ty;
			}
			final int xDiff = (int) Math.abs(tx - lastTouchX);
			final int yDiff = (int) Math.abs(ty - lastTouchY);
			final boolean xMoved = xDiff > touchSlop;
			final boolean yMoved = yDiff > touchSlop;

			if (xMoved || yMoved) {
				touchState = 1; // start scrolling
			}

			if (touchState != 1) {
				break;
			}

			// Offsets are reloaded from the renderer so the step applies to its current position.
			syncOffsetFromRenderer();

			float zoom = owner.getZoomLevel();
			int _x = 0;
			// Finger motion is divided by zoom, and horizontal motion counts only when zoomed: at
			// zoom 2, moving 40 px up scrolls 20.
			if (zoom != 1f) {
				_x = (int) (1f * (lastTouchX - tx) / zoom);
			}
			int _y = (int) (1f * (lastTouchY - ty) / zoom);
			lastTouchX = tx;
			lastTouchY = ty;

			updateLimits(zoom);
			// Drags are clamped to the limits, so there is no overscroll while dragging.
			scrollToPosition(Math.max(minX, Math.min(maxX, _x + getOffsetX())),
					Math.max(minY, Math.min(maxY, _y + getOffsetY())), true);
			break;
		}
		case MotionEvent.ACTION_UP: {
			downY = -1;
			scrollWithinBounds(x, y);

			touchState = 0;
			scrollToCurrent();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// scroll within bounds on elastic
			scrollWithinBounds(x, y);
			touchState = 0;
			break;
		}
		default:
			scrollWithinBounds(x, y);
			break;
		}
		return true;
	}

	void stopAutoScroll() {
		autoScrolling = false;
	}

	/**
	 * The parameters are deltas that shadow the fields. Zero deltas skip the view call; otherwise
	 * the fields add them to the running total.
	 */
	synchronized void applyScrollDelta(int offsetX, int offsetY, boolean forceApply) {
		if (offsetX != 0 || offsetY != 0) {
			App.displayController.view.scrollBy(offsetX, offsetY);
			this.offsetX = this.offsetX + offsetX;
			this.offsetY = this.offsetY + offsetY;
		}
	}

	boolean isFinished() {
		return scroller != null ? scroller.isFinished() : true;
	}

	void abortScroll() {
		if (scroller != null) {
			scroller.abortAnimation();
		}
	}

	boolean advanceScroll() {
		boolean keepRunning = true;
		try {
			if (scroller != null) {
				// Without a scroller this reports still running. A thrown exception is ignored and
				// also counts as still running.
				keepRunning = scroller.computeScrollOffset();
			}
		} catch (Exception e) {
			// do nothing
		}
		return keepRunning;
	}

	int getCurrentX() {
		return scroller != null ? scroller.getCurrX() : 0;
	}

	int getCurrentY() {
		return scroller != null ? scroller.getCurrY() : 0;
	}

	int getOffsetX() {
		return offsetX;
	}

	int getOffsetY() {
		return offsetY;
	}

	synchronized void syncOffsetFromRenderer() {
		if (MyGLRenderer.instance != null) {
			MyGLRenderer.instance.fillOffset(tempOffset);
			if (tempOffset != null) {
				offsetX = (int) tempOffset[0];
				offsetY = (int) tempOffset[1];
			}
		}
	}

	void markTouchTime() {
		touching = true;
		lastTouchTime = co.torvalor.display.LayoutHost.lastTouchTime = System.currentTimeMillis();
	}

	void resetFlingTime() {
		// Keeps the pending flag but stores zero duration and the current time.
		setPendingFling(hasPendingFling, 0, System.currentTimeMillis());
	}

	/**
	 * Called by ScrollThread at most every 16 ms. It applies the scroller's next position, ends
	 * finished scrolls and detects idle touch.
	 */
	synchronized void update() {
		if (scroller != null) {
			if (advanceScroll()) {
				targetX = getCurrentX();
				targetY = getCurrentY();

				// Bounding at elastic top
				if (flingMode) {
					targetX = Math.max(minX, Math.min(maxX, getCurrentX()));
					targetY = Math.max(minY, Math.min(maxY, getCurrentY()));
				}

				// The fling is cut short only when it is outside the limits on both axes at once;
				// being past one limit keeps it running.
				if (flingMode && (getCurrentX() < minX && getCurrentY() < minY || getCurrentX() < minX && getCurrentY() > maxY || getCurrentX() > maxX && getCurrentY() > maxY || getCurrentX() > maxX && getCurrentY() < minY)) {
					abortScroll();
				}

				scrollToPosition(targetX, targetY, true);
			}

			// The end is handled only with no drag active and the owner not busy, and rendering
			// switches back to on-demand first.
			if (flinging && isFinished() && touchState == 0 && owner.isNotBusy()) {
				setContinuous(false);
				owner.handler.post(new FlingEndRunnable(this));
			}

			if (touching
					&& Math.abs(System.currentTimeMillis() - lastTouchTime) > idleDelay) {
				owner.handler.post(new IdleScrollRunnable(this));
			}
		}
	}

	void refreshView() {
		if (owner.adapter != null) {
			owner.adapter.refreshVideo();
		}
	}

}
