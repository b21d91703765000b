/*
 * Hosts the OpenGL ES 2 surface for a GL renderer and turns touch input into edits on a selected
 * PhotoItem. Touches go first to a GestureDetector and then to App.layoutController, whose result
 * decides whether the touch is consumed. onDown picks the selected item and hit key, and taps set
 * gestureMode: 0 pans, 1 moves the origin and 2 resizes. onFling applies that mode to the item's
 * style and then posts a GestureEvent to the handler. Size and visibility changes are forwarded to
 * the renderer's static state and to the layout controller.
 */
package co.torvalor.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.galdador.android.lifeimage.App;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GestureGLSurfaceView extends GLSurfaceView implements GLSurfaceView.EGLConfigChooser, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Cleared in onDetachedFromWindow, which also stops sendGestureEvent from posting anything
	 * after detach.
	 */
	private MyGLRenderer renderer = null;
    private GestureDetector gestureDetector = null;
    public android.os.Handler handler = null;
	public boolean ready = false;
	private Scroller scroller = new Scroller(getContext());
	
	/**
	 * Item under the last onDown; the fling, single-tap and double-tap handlers act on it only
	 * when it is non-null.
	 */
	PhotoItem selected = null;
	String hitKey;
	
    /**
     * Read only by onFling: 0 calls pan, 1 calls moveOrigin and 2 calls resize; any other value
     * applies no edit but still posts the Fling event.
     */
    int gestureMode = 0;
	
	public GestureGLSurfaceView(Context context, MyGLRenderer render) {
		super(context);
		setOnTouchListener(this);
		setLongClickable(true);
		gestureDetector = new GestureDetector(App.instance, this);
		gestureDetector.setOnDoubleTapListener(this);
		gestureDetector.setIsLongpressEnabled(true);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		render.setSurfaceView(this);
        renderer = render;
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer. setEGLConfigChooser(5, 6, 5, 0, 0, 0) installs a size-based chooser, not
        // this view's own chooseConfig.
        setEGLContextClientVersion(2);
        
        setPreserveEGLContextOnPause(true);
        setEGLConfigChooser(5, 6, 5, 0, 0, 0);
        setRenderer(render);
        // Frames are drawn only when a render is requested, as onWindowVisibilityChanged does.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

	}
	
	/**
	 * Posts nothing if no handler has been set or the renderer was released. The event carries
	 * hitKey and selected as they stand when it is built.
	 */
	private void sendGestureEvent(GestureType t, MotionEvent e1, MotionEvent e2) {
		if(this.handler != null && renderer != null) {
			Message msg = this.handler.obtainMessage();
			GestureEvent event = new GestureEvent(this, this.hitKey, 0, this.selected, t, e1, e2);
			msg.obj = event;
			this.handler.sendMessage(msg);
		}
	}
	
	/**
	 * onDown casts slot 0 to the hit PhotoItem and slot 1 to its key.
	 */
	private Object[] hitTest(float x, float y) {
		Object[] ret = new Object[2];
		ret[0] = null; ret[1] = null;
		return ret;
	}
	
	public void setHandler(android.os.Handler a_handler) {
		this.handler = a_handler;
	}
	
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		
        // the attribute list is not passed on; a fixed config index is returned
        int[] configSpec = {12339, 4, 12320, 2, 12422, -1, 12344};

        EGLConfig[] configs = new EGLConfig[100];
        int[] num_config = new int[1];
        // Fills at most 100 entries; num_config receives the count the display reports.
        egl.eglGetConfigs(display, configs, 100, num_config);
        
        return configs[56];
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}
	
	/**
	 * {x, top, width, height} in pixels of an album's page in the grid the renderer draws.
	 */
	public int[] getItemRect(LayoutHost host, String albumName, int pageIndex) {
		// Goes through the static renderer instance rather than the renderer field, so it does not
		// depend on that field still being set after detach.
		return MyGLRenderer.instance.getItemRect(host, albumName, pageIndex);
	}

	/**
	 * The view's size is the surface size: the renderer's screen size and the layout follow it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// These are static fields, so every user of MyGLRenderer sees the latest surface size.
		MyGLRenderer.screenWidth = w;
		MyGLRenderer.screenHeight = h;
		App.layoutController.setSize(w, h);
	}

	public Scroller getScroller() {
		if(scroller == null)
			scroller = new Scroller(getContext());
		return scroller;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
	}

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	if(renderer != null ) {
    		renderer.release();
    		renderer = null;
    	}
    	if(gestureDetector != null) {
    		gestureDetector.setOnDoubleTapListener(null);
            gestureDetector = null;
    	}
    }

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(selected != null)
			gestureMode = 2;
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		Object[] hit = hitTest(e.getX(), e.getY());
		
		PhotoItem item = (PhotoItem) hit[0];
		hitKey = (String) hit[1];
		
		// focus on this item
		if(item != selected && selected != null) {
			// The previously selected item is switched to the state with first argument 0 before
			// the new one replaces it.
			selected.style.applyState(0, 7, 1.0f,1.0f,1.0f,-1,1.0f,1.0f,0.0f, 0,false);
		}
		selected = item;
		// Touching empty space drops the selection and resets the mode to pan. Touching an item
		// keeps whatever mode an earlier tap set.
		if(selected == null) {
			gestureMode = 0;
		}
		else {
			selected.style.applyState(1, 7, 1.0f,1.0f,1.0f,1,0.5f,0.5f,0.0f, 0,false);
		}		
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		if(selected != null){
			if(gestureMode == 0) {
				// The offset is the whole gesture, from the first down (e1) to the current event
				// (e2), truncated to int. For example, x from 100.7 to 160.2 gives a pan of 59.
				selected.style.pan((int)(e2.getX() - e1.getX()), (int)(e2.getY() - e1.getY()));
			}
			else if(gestureMode == 1) {
				selected.style.moveOrigin((int)(e2.getX()-e1.getX()),(int)(e2.getY()-e1.getY()));
			}
			else if(gestureMode == 2) {
				selected.style.resize((int)(e2.getX()-e1.getX()),(int)(e2.getY()-e1.getY()));
			}
		}
		sendGestureEvent(GestureType.Fling, e1, e2);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if(selected != null) {
			// Only confirmed single taps set this, so the first tap of a double tap does not
			// switch to moving the origin.
			gestureMode = 1;
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The detector sees every event, even ones the layout controller then reports as not
		// consumed.
		gestureDetector.onTouchEvent(event);
		return App.layoutController.onTouch(event);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {	
			// Restoring happens on each return to visible. A render is requested only while a
			// renderer with a layout host is still attached.
			MyGLRenderer.restore();
			if (renderer != null && renderer.layoutHost != null)
				MyGLRenderer.requestRender();
		}
		super.onWindowVisibilityChanged(visibility);
	}

}
