/*
 * ScrollView that turns off its vertical scrollbar in every constructor. It adds show and hide
 * helpers and a public wrapper for setFadingEdgeLength. Its touch handling is overridden so that
 * it never consumes a touch event.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class FadingEdgeScrollView extends ScrollView {

	public FadingEdgeScrollView(Context context) {
	    super(context);
	    initScroll();
	}

	public FadingEdgeScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initScroll();
	}

	public FadingEdgeScrollView(Context context, AttributeSet attrs,
	        int defStyle) {
	    super(context, attrs, defStyle);
	    initScroll();
	}

	void initScroll() {
        setVerticalScrollBarEnabled(false);
	}

	public void onScrolled(int y) {
	}

	public void hide() {
	    // INVISIBLE keeps the view's layout space, unlike GONE.
	    setVisibility(View.INVISIBLE);
	}

	public void show() {
	    setVisibility(View.VISIBLE);
	}

	@Override
	public void computeScroll() {
	    super.computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Returning false declines every touch, so ScrollView's own drag handling in onTouchEvent is
	 * never run.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void setFadingEdgeLengthNew(int length) {
	    setFadingEdgeLength(length);
	}

	public void setNewScrollY(int y) {
	}

	public void setH(int h) {
	}

	public void setMinH(int minH) {
	}
}
