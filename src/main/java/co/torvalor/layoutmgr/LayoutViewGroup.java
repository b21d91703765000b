/*
 * Custom ViewGroup that creates a fixed set of ImageLayoutItemView children once and then shows,
 * hides and positions them through direct setBounds calls. Those children are a background, a full
 * view, a main view, a blue frame, three points, one extrude marker and a hint box. The edit
 * layout is the main view, frame and points, and the full view shows a loaded picture. For
 * transitions, a temporary animatingView plays a scale-plus-translate animation built from a
 * bitmap, and clearAnimations removes it. Sizes come from screen density and the page scale that
 * App.layoutController reports.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import co.torvalor.display.PhotoItem;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

public class LayoutViewGroup extends ViewGroup {

	private static final int COLOR_WHITE = 0xFFFFFFFF;
	/**
	 * Text view inside hintContainer; showHint rebuilds it whenever the hint changes side.
	 */
	TextView hintView;
	private Scroller scroller;
	private AnimationSet animationSet;
	private ImageLayoutItemView[] extrudeViews;
	private ImageLayoutItemView[] bluePoints;
	private ImageLayoutItemView frameView;
	private ImageLayoutItemView hintContainer;
	private ImageLayoutItemView background;
	ImageLayoutItemView mainView;
	/**
	 * Temporary view for the running transition; animateFromBitmap clears the previous one before
	 * creating a new one.
	 */
	ImageLayoutItemView animatingView;
	ImageLayoutItemView fullView;
	/**
	 * Raw sizes taken from the last onMeasure specs.
	 */
	int measuredWidth;
	int measuredHeight;
	/**
	 * Side the current hint was built for; showHint rebuilds the hint when a call asks for the
	 * other side.
	 */
	boolean hintAtTop = true;

	public LayoutViewGroup (Context context) {
		super(context);
        initViews();
	}
	
	public LayoutViewGroup (Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
	}

	/**
	 * The frame sits one pixel left of and two above the box. The points are centred half a border
	 * in from the bottom-right corner, the middle of the right edge and the middle of the bottom
	 * edge. With box 0,0,200,100 and border 10 they land at (195,95), (195,45) and (101,95).
	 */
	private void layoutBluePoints(int l, int t, int r, int b) {
		frameView.setBounds(l - 1, t - 2, r, b, true, null);
	    bluePoints[0].setCentredBounds(r - getBorderThick() / 2, b - getBorderThick() / 2, getBluePointSideLength(), getBluePointSideLength(), true);
	    bluePoints[1].setCentredBounds(r - getBorderThick() / 2, (t + b - getBorderThick()) / 2, getBluePointSideLength(), getBluePointSideLength(), true);
	    bluePoints[2].setCentredBounds((l + r) / 2 + 1, b - getBorderThick() / 2, getBluePointSideLength(), getBluePointSideLength(), true);
	    // bringToFront moves each point to the end of the child list, so the points draw over the
	    // frame and main view.
	    for (int i = 0; i < bluePoints.length; i++) {
	    	bluePoints[i].bringToFront();
	    }
	}

	private void animateFromBitmap(Bitmap bmp, long duration, EndCallback callback, int[] fromBounds, int[] toBounds, int[] lock, int lng) {
		// Cancels any running transition and removes the old animatingView first.
		clearAnimations();
		animatingView = new ImageLayoutItemView(getContext(), true);
		addView(animatingView);

		int fromWidth = fromBounds[2] - fromBounds[0];
		int fromHeight = fromBounds[3] - fromBounds[1];
		animatingView.setImage(bmp, fromWidth, fromHeight, lock, lng);
		animatingView.setBoundsFromArray(fromBounds, true, lock);
        animationSet = new AnimationSet(false);
        float toWidth = toBounds[2] - toBounds[0];
        float toHeight = toBounds[3] - toBounds[1];
        // A ScaleAnimation with no pivot scales about the top-left corner, so the translate only
        // has to shift the top-left. Going from 100x100 at (10,10) to 200x150 at (50,20) gives
        // factors 2.0 and 1.5 and a move of 40 and 10.
        ScaleAnimation scale = new ScaleAnimation(1.0f, toWidth / (float) fromWidth, 1.0f, toHeight / fromHeight);
        float xMove = toBounds[0] - fromBounds[0];
        float yMove = toBounds[1] - fromBounds[1];
        TranslateAnimation translate = new TranslateAnimation(0, xMove, 0, yMove);    			
        animationSet.addAnimation(scale);
        animationSet.addAnimation(translate);
        animationSet.setDuration(duration);
        // Fill-after holds the end frame, so the view stays at its destination size until the
        // animation is cleared.
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setAnimationListener(new AnimationEndListener(this, callback));
        animatingView.startAnimation(animationSet);
	}

	/**
	 * The main view is shown only for interactive use and only once it has a bitmap; otherwise it
	 * is placed but kept invisible.
	 */
	final void layoutMainView(int l, int t, int r, int b, boolean isUserInteractive, int[] lock) {
	    int[] bounds = new int[] { l, t, r, b };
	    mainView.setBoundsFromArray(bounds, true, lock);
	    if (isUserInteractive && mainView.bitmap != null) mainView.setVisibility(VISIBLE);
	    else mainView.setVisibility(INVISIBLE);	    
	}

	private void initViews() {
		// The addView order sets drawing order: the background is at the bottom, then the full
		// view, main view, frame and points, with the extrude marker and hint on top. Each child
		// starts INVISIBLE.
		background = new ImageLayoutItemView(getContext());
        addView(background);
        background.setVisibility(INVISIBLE);
        
		fullView = new ImageLayoutItemView(getContext());
	    addView(fullView);
	    fullView.setFullView(true);
		fullView.setVisibility(INVISIBLE);
		
		mainView = new ImageLayoutItemView(getContext());
		addView(mainView);
		mainView.setVisibility(INVISIBLE);

		frameView = new ImageLayoutItemView(getContext());
	    updateFrameBackground();
		addView(frameView);
		frameView.setVisibility(INVISIBLE);
	    
	    bluePoints = new ImageLayoutItemView[3];
	    for (int i = 0; i < bluePoints.length; i++) {
	    	bluePoints[i] = new ImageLayoutItemView(getContext());
		    // Screens below density 1.25 get the smaller point drawable.
		    int resourceId = LayoutController.getDensity() < 1.25 ? R.drawable.bluepoint_small : R.drawable.bluepoint;
	    	bluePoints[i].setBackgroundResource(resourceId);
			addView(bluePoints[i]);
			bluePoints[i].setVisibility(INVISIBLE);		
	    }

	    extrudeViews = new ImageLayoutItemView[1];
	    for (int i = 0; i < extrudeViews.length; i++) {
	    	extrudeViews[i] = new ImageLayoutItemView(getContext());
			addView(extrudeViews[i]);
			extrudeViews[i].setVisibility(INVISIBLE);
	    }
	    
	    hintContainer = new ImageLayoutItemView(getContext());
		addView(hintContainer);
		hintContainer.setVisibility(INVISIBLE);    
	}

	/**
	 * 113.34 dp times the getPageScale factor, truncated. Density 2, factor 1 gives 226.
	 */
	static int getAdjustPictureSideLength() {
	    return (int) (113.34 * LayoutController.getDensity() * App.layoutController.getPageScale(null));
	}

	/**
	 * Density 1.5 gives 39; density 1.0 or less gives a fixed 29.
	 */
	static int getBluePointSideLength() {
	    return LayoutController.getDensity() > 1.0f ? (int) (26 * LayoutController.getDensity()) : 29;
	}

	/**
	 * Density 2 with page scale 1 gives 10; density 1.0 or less gives 3.
	 */
	static int getBorderThick() {
	    return LayoutController.getDensity() > 1.0f ? (int) (5 * LayoutController.getDensity() * App.layoutController.getPageScale(null)) : 3;
	}

	/**
	 * Density 2 gives 132.
	 */
	static int getDoubleTapHintViewH() {
	    return (int) (66 * LayoutController.getDensity());
	}

	private void updateFrameBackground() {
	    // blue_frame needs page scale exactly 1.0 and density above 1; every other case uses
	    // blue_frame_625.
	    if (App.layoutController.getPageScale(null) == 1.0 && LayoutController.getDensity() > 1.0f) frameView.setBackgroundResource(R.drawable.blue_frame);
	    else frameView.setBackgroundResource(R.drawable.blue_frame_625);
	}
	
	public void layoutEditViews(int l, int t, int r, int b, boolean isUserInteractive, int[] lock) {
	    layoutMainView(l, t, r, b, isUserInteractive, lock);
	    layoutBluePoints(l, t, r, b);
	}

	void showHint(int touchX, int touchY, boolean atTop, String hint) {
	    // The hint is rebuilt only when the container is empty or the side flips, because the
	    // drawable and gravity depend on the side; otherwise only the text and bounds change.
	    if (hintContainer.getChildCount() == 0 || hintAtTop != atTop) {
	        hintContainer.removeAllViews();
	        hintAtTop = atTop;
			hintView = new TextView(getContext());
			hintView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    int resourceId = atTop ? R.drawable.blue_hint_top : R.drawable.blue_hint_bottom;
		    if (LayoutController.getDensity() < 1.25) resourceId = atTop ? R.drawable.blue_hint_top_small : R.drawable.blue_hint_bottom_small;
			hintView.setBackgroundResource(resourceId);
			hintView.setGravity(Gravity.CENTER);
			hintView.setTextColor(COLOR_WHITE);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			LinearLayout ll = new LinearLayout(getContext());
			ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Pushes the bubble toward the touch point: to the bottom of the box when the box is
			// above the touch, to the top when it is below.
			ll.setGravity(Gravity.CENTER_HORIZONTAL | (atTop ? Gravity.BOTTOM : Gravity.TOP));
			ll.addView(hintView);
		    hintContainer.addView(ll);
	    }
	    if (hintView != null) hintView.setText(hint);
	    int height = getDoubleTapHintViewH();
	    // The box is 388 px wide and centred on touchX. At density 2 (height 132) with touchY 500,
	    // a top hint spans 366 to 498 and a bottom hint spans 498 to 630.
	    int l = touchX - 194;
	    int t = atTop ? touchY - height - 2 : touchY - 2;
	    int r = touchX + 194;
	    int b = atTop ? touchY - 2 : touchY + height - 2;
	    hintContainer.setBounds(l, t, r, b, true, null);
	    hintContainer.setVisibility(VISIBLE);
	    hintContainer.bringToFront();		
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		App.layoutController.refreshViews();
		super.onConfigurationChanged(newConfig);
	}
		
	@Override
	public boolean onDragEvent(DragEvent event) {
		return super.onDragEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // super.onMeasure records the measured dimension; the spec sizes are then stored whatever
	    // their mode.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
	    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	    measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

	    // The background covers the whole group in white but stays invisible.
	    background.setBounds(0, 0, measuredWidth, measuredHeight, true, null);
	    background.setBackgroundColor(COLOR_WHITE);
	    background.setVisibility(INVISIBLE);
	}

	void animateFullView(long duration, EndCallback callback, float toR, float toG, float toB, float scale, int[] toBounds, int lng) {
	    animateViewFromRect(fullView, duration, callback, toR, toG, toB, scale, toBounds, lng);
	}

	void showExtrudeViews(PhotoItem photo, int l, int t, int r, int b) {
	    // Nothing happens without a photo or an extrude view.
	    if (photo == null || extrudeViews == null || extrudeViews.length <= 0) return;

	    BmpMgr bm = photo.getBitmap();
	    if (bm != null) {
	        // Takes the bitmap under ImageLayoutItemView.TAG; the releaseKey below runs even when
	        // this returns null.
	        Bitmap bmp = bm.getBitmap(ImageLayoutItemView.TAG, 1);
	        if (bmp != null) {
	            // Compares the height/width ratio of the bitmap with that of the box. A 400x800
	            // bitmap (2.0) in a 200x100 box (0.5) is relatively taller, so the up-and-down
	            // marker is used; otherwise the left-and-right marker is used.
	            float finalRatio = bmp.getHeight() * 1.0f / bmp.getWidth();
	            float pictureRatio = (b - t) * 1.0f / (r - l);
	            int finalWidth = LayoutViewGroup.getAdjustPictureSideLength();
	            int centreX = (l + r) / 2;
	            int centreY = (t + b) / 2;
	            if (finalRatio > pictureRatio) {
	                extrudeViews[0].setBackgroundResource(R.drawable.extrude_up_and_down);
	                // In both branches the marker is a square of side getAdjustPictureSideLength
	                // centred on the box.
	                extrudeViews[0].setBounds(centreX - finalWidth / 2, centreY - finalWidth / 2, centreX + finalWidth / 2, centreY + finalWidth / 2, true, null);
	            }
	            else if (finalRatio <= pictureRatio) {
	                extrudeViews[0].setBackgroundResource(R.drawable.extrude_left_and_right);
	                extrudeViews[0].setBounds(centreX - finalWidth / 2, centreY - finalWidth / 2, centreX + finalWidth / 2, centreY + finalWidth / 2, true, null);
	            }
	            for (int i = 0; i < extrudeViews.length; i++) {
	            	extrudeViews[i].setVisibility(VISIBLE);
	            	extrudeViews[i].bringToFront();
	            }
	        }
	        bm.releaseKey(ImageLayoutItemView.TAG);
	    }
	}
	
	public void showEditLayout(PhotoItem photo, String extra, int l, int t, int r, int b, boolean isResizable, boolean showPoints, int[] lock, int lng) {
	    layoutBluePoints(l, t, r, b); 
	    // The frame drawable is chosen again on each call, so it follows the current page scale.
	    updateFrameBackground();
	    frameView.setVisibility(VISIBLE);
	    for (int i = 0; i < bluePoints.length; i++) {
	        if (showPoints) bluePoints[i].setVisibility(VISIBLE);
	        else bluePoints[i].setVisibility(INVISIBLE);
	    }
	    
	    // A non-empty extra gets a placeholder bitmap before loading starts.
	    if (extra != null && extra.length() > 0) {	    
	    	mainView.createPlaceholderBitmap();
	    }
	    
	    // The coordinates are passed to LoadPartImageTask in r, l, b, t order.
	    new LoadPartImageTask(this, photo, extra, r, l, b, t, lock, lng, isResizable).execute(new Integer[] { 1 });
	}

	public void showFullView(PhotoItem photo, String extra, int l, int t, int r, int b, boolean enable, int[] bounds, boolean scale, int lng) {
        fullView.setHasShadow(scale);
        boolean fill = false;
	    // The image is loaded and the view shown only when enable is false and the view is hidden;
	    // in every other case only the bounds are updated, with fill false.
	    if (!enable && (fullView.getVisibility() == INVISIBLE)) fill = true;
	    if (fill) {
	        fullView.loadImage(photo, extra, r - l, b - t, bounds, lng);
        }
	    fullView.setBounds(l, t, r, b, fill, bounds);
	    if (fill) fullView.setVisibility(VISIBLE);
	}

	void animateFullViewFromPicture(PhotoItem photo, String extra, long duration, int[] fromBounds, int[] toBounds, int[] lock, boolean scale, int lng) {    
	    // The image is loaded at the destination size and placed there first; the animation then
	    // runs from fromBounds.
	    fullView.loadImage(photo, extra, toBounds[2] - toBounds[0], toBounds[3] - toBounds[1], lock, lng);
	    fullView.setBoundsFromArray(toBounds, true, lock);
	    // A zero or negative duration skips the animation and shows the view with the shadow flag
	    // at once.
	    if (duration > 0) {
	        animateView(fullView, duration, new ShadowUpdateCallback(this, scale), fromBounds, lock, scale, lng);
	    } else {
	        fullView.setVisibility(VISIBLE);
	        fullView.setHasShadow(scale);
	    }
	}

	/**
	 * Hides the target and replays its bitmap through animateFromBitmap. The target's current
	 * layout is the start, the four floats truncated to ints form the end bounds (10.7 becomes
	 * 10), and toBounds goes in the lock slot.
	 */
	void animateViewFromRect(ImageLayoutItemView targetView, long duration, EndCallback callback, float toR, float toG, float toB, float scale, int[] toBounds, int lng) {
	    if (targetView != null) {
	        targetView.setVisibility(INVISIBLE);
	        int[] fromBounds = new int[] { (int) toR, (int) toG, (int) toB, (int) scale };
	        animateFromBitmap(targetView.bitmap, duration, callback, targetView.getLayout(), fromBounds, toBounds, lng);
	    }
	}

	/**
	 * Hides the target and replays its bitmap from fromBounds to its current layout, with toBounds
	 * passed as the lock.
	 */
	void animateView(ImageLayoutItemView targetView, long duration, EndCallback callback, int[] fromBounds, int[] toBounds, boolean scale, int lng) {
	    if (targetView != null) {
	        targetView.setVisibility(INVISIBLE);
	        animateFromBitmap(targetView.bitmap, duration, callback, fromBounds, targetView.getLayout(), toBounds, lng);
	    }
	}

	public boolean isEditLayoutVisible() {
	    // The frame's visibility marks edit mode; showEditLayout and hideEditLayout set it.
	    return frameView.getVisibility() == VISIBLE;
	}

	public void hideEditLayout() {
        // Releases the main view's resources before hiding it. The frame and points are hidden as
        // well, but the extrude marker and hint are left as they are.
        mainView.releaseResources();

	    mainView.setVisibility(INVISIBLE);
	    frameView.setVisibility(INVISIBLE);
	    for (int i = 0; i < bluePoints.length; i++) {
	        bluePoints[i].setVisibility(INVISIBLE);
	    }
	}

	void hideFullView() {
	    fullView.setVisibility(INVISIBLE);
	    fullView.releaseResources();
	}

	@Override
	public void computeScroll() {
	    super.computeScroll();
	}

	void clearAnimations() {
	    if (animationSet != null) {
	        animationSet.cancel();
	        animationSet = null;
	    }
	    if (animatingView != null) {
	        animatingView.clearAnimation();
	        removeView(animatingView);
	        animatingView = null;
	    }
	    // Also clears any animation on the group itself.
	    clearAnimation();
	    // Walks the children from last to first, so removing one doesn't skip the next. The
	    // upper-bound check re-reads the child count on each pass. Only ImageLayoutItemView
	    // children whose enabled is true are removed.
	    for (int i = this.getChildCount() - 1; i >= 0 && i < this.getChildCount(); i--) {
	        View v = getChildAt(i);
	        if (v instanceof ImageLayoutItemView) {
	            ImageLayoutItemView iv = (ImageLayoutItemView) v;
	            if (iv.enabled) removeView(v);
	        }
	    }
	}

	void hideExtrudeViews() {
	    for (int i = 0; i < extrudeViews.length; i++) {
	        extrudeViews[i].setVisibility(INVISIBLE);
	    }
	}

	void hideHint() {
	    hintContainer.setVisibility(INVISIBLE);
	}

	public int getEditLayoutPadding() {
	    // Half of the border plus the point size, plus 2: density 2 with scale 1 gives (10+52)/2+2
	    // = 33.
	    return (getBorderThick() + getBluePointSideLength()) / 2 + 2;
	}

	Scroller getScroller() {
	    // Created on the first call and reused after that.
	    if (scroller == null)
	        scroller = new Scroller(getContext());
	    return scroller;
	}
}
