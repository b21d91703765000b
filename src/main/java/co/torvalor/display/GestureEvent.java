package co.torvalor.display;

import android.view.MotionEvent;

/**
 * A gesture on the GL view, posted to the view's handler. The motion events are copies, because
 * the framework recycles the originals once the callback returns.
 */
public class GestureEvent {
	public final GestureGLSurfaceView view;
	public final String hitKey;
	public final int index;
	public final PhotoItem item;
	public final GestureType type;
	public final MotionEvent e1;
	public final MotionEvent e2;

	public GestureEvent(GestureGLSurfaceView view, String hitKey, int index, PhotoItem item, GestureType type,
			MotionEvent e1, MotionEvent e2) {
		this.view = view;
		this.hitKey = hitKey;
		this.index = index;
		this.item = item;
		this.type = type;
		this.e1 = (e1 == null) ? null : MotionEvent.obtain(e1);
		this.e2 = (e2 == null) ? null : MotionEvent.obtain(e2);
	}
}
