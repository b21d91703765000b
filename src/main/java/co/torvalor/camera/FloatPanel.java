package co.torvalor.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

/**
 * Floating panel with two draggable image buttons.
 */
public class FloatPanel extends ViewGroup {

    /**
     * Static, so every panel instance shares one drag listener.
     */
    static FloatPanelDragListener dragListener = null;

    /**
     * May be null. Callers check before use.
     */
    PanelClickListener clickListener;

    private WindowManager windowManager;
    DisplayMetrics metrics;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The width of measured for the FloatPanle
     */
    private int width;
    /**
     * The height of measured for the FloatPanle
     */
    private int height;

    /**
     * The inflated panel view.
     */
    View panelView;

    /**
     * Panel left position : X axis.
     */
    int panelLeft;
    /**
     * Panel top position : Y axis.
     */
    int panelTop;

    /**
     * Raw X of the latest touch event.
     */
    float downRawX = 0.0f;
    /**
     * Raw Y of the latest touch event.
     */
    float downRawY = 0.0f;

    /**
     * Logical offset amount of X axis of down {@link View} when down motion.
     */
    float touchOffsetX = 0.0f;
    /**
     * Logical offset amount of Y axis of down {@link View} when down motion.
     */
    float touchOffsetY = 0.0f;

    /**
     * panelDragging decides whether onTouchEvent consumes events. Each image clears its own flag
     * on release.
     */
    volatile boolean panelDragging = false;
    volatile boolean image1Dragging = false;
    volatile boolean image2Dragging = false;

    private volatile boolean initialized = false;
    /**
     * Cleared on the first configuration change. PanelSlideRunnable only keeps moving while it is
     * still true.
     */
    volatile boolean firstLayout = true;

    /**
     * Max left position of the panel : X axis.
     */
    float maxLeft = 0.0f;
    /**
     * Max right position of the panel : X axis.
     */
    float maxRight = 0.0f;

    /**
     * Min top position of the panel : Y axis.
     */
    private float minX = 0.0f;
    /**
     * Max top position of the panel : Y axis.
     */
    private float maxTop = 0.0f;

    /**
     * Ratio of height position of the panel.
     */
    private float positionRatio = 0.5f;

    /**
     * Y position of the snap area.
     */
    float snapY = 0.0f;

    /**
     * Panel offset from the right edge of the screen.
     */
    private float edgeOffset = -25.0f;
    /**
     * Inset of bottom.
     */
    float bottomInset = 0.0f;

    /**
     * The height of image1 and image2. (same)
     */
    float panelSize = 106.0f;

    /**
     * The width of image1 and image2. (same)
     */
    float itemSize = 106.0f;

    /**
     * Shows both images. It is used for the first restore after initViews.
     */
    final RevealCallback revealCallback = new ImagesRevealCallback(this);

    public FloatPanel(Context context) {

        super(context);

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        metrics = new DisplayMetrics();
        // Filled here so metrics exist before the first measure. updateMetrics later replaces the
        // object.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Background.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Save the position ratio for restore.
     *
     * @param startY the y position.
     */
    private void savePosition(int startY) {

        // Clamping to [minX, maxTop] keeps the saved ratio within 0..1. Example: range 0..1000 and
        // startY 250 give 0.25.
        if (startY < minX) {

            startY = (int) minX;

        } else if (startY > maxTop) {

            startY = (int) maxTop;
        }

        positionRatio = (startY - minX) / (maxTop - minX);

        // Saved positions are read back under this exact key, so renaming it loses them. commit
        // writes synchronously.
        prefsEditor.putFloat("POS_RADIO_KEY", positionRatio);
        prefsEditor.commit();
    }

    /**
     * Animation the panel to target location.
     *
     * @param targetX    the target x location
     * @param endY       the target y position.
     * @param animate    the flag to indicate if animation is needed or not, if not
     *                   just instant move the panel.
     * @param revealCall the reveal callback.
     */
    final void animateTo(final int targetX, final int endY,
                         boolean animate, final RevealCallback revealCall) {

        // Save the position.
        savePosition(endY);

        // The position is saved even for an instant move.
        if (animate) {

            // Animated moves step from the current position toward the target. Instant moves set
            // it and post the reveal.
            post(new PanelSlideRunnable(this, targetX, endY, revealCall));
        } else {

            panelLeft = targetX;
            panelTop = endY;

            post(new InstantMoveRunnable(this, revealCall));
        }
    }

    /**
     * Init alpha, slide animations and set all listeners.
     */
    private void initViews(Context context) {

        // Initialize variables.
        panelView = View.inflate(getContext(),
                R.layout.float_panel, null);

        // The preferences file is named after this class's package.
        prefs = context.getSharedPreferences(
                FloatPanel.class.getPackage().getName(),
                Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();

        // Update metrics.
        updateMetrics();

        // Default top is the middle of the range minus one scaled item. Example: 0..1000, 106,
        // density 2 gives 500 - 212 = 288.
        panelTop = (int) ((minX + maxTop) / 2 - panelSize * metrics.density);

        // Root view of FloatPanel
        panelView = View.inflate(context,
                R.layout.float_panel, null);

        // All views.
        final ImageView image_1 = (ImageView) panelView.findViewById(R.id.image_1);

        final ImageView image_2 = (ImageView) panelView.findViewById(R.id.image_2);

        // Common alpha animation.
        final AlphaAnimation alphaAnim1 = new AlphaAnimation(0, 1);
        // All show and hide animations last 300 ms.
        alphaAnim1.setDuration(300);

        final AlphaAnimation alphaAnim2 = new AlphaAnimation(1, 0);
        alphaAnim2.setDuration(300);

        // Shown image2 sliding animation.
        final TranslateAnimation slideAnim2 = new TranslateAnimation(0, 0, -panelSize, 0);
        slideAnim2.setDuration(300);
        // -1 is Animation.ZORDER_BOTTOM: the sliding image draws beneath other content.
        slideAnim2.setZAdjustment(-1);
        slideAnim2.setAnimationListener(new SlideImage2AnimListener(this, image_2, image_1));

        // Shown image2 animation set.
        final AnimationSet shownAnim2 = new AnimationSet(true);
        shownAnim2.addAnimation(alphaAnim1);
        shownAnim2.addAnimation(slideAnim2);

        // Hidden image2 sliding animation.
        final TranslateAnimation hideAnim = new TranslateAnimation(0, 0, 0, -panelSize);
        hideAnim.setDuration(300);
        hideAnim.setZAdjustment(-1);
        hideAnim.setAnimationListener(new HideImage2AnimListener(this, image_2));

        // Hidden image2 animation set.
        final AnimationSet hideAnimSet2 = new AnimationSet(true);
        hideAnimSet2.addAnimation(alphaAnim2);
        hideAnimSet2.addAnimation(hideAnim);

        // Shown image1 sliding animation.
        final TranslateAnimation slideAnim1 = new TranslateAnimation(0, 0, panelSize, 0);
        slideAnim1.setDuration(300);
        slideAnim1.setZAdjustment(-1);
        slideAnim1.setAnimationListener(new ShowImageAnimListener(this, image_1, image_2));

        // Shown image1 animation set.
        final AnimationSet shownAnim1 = new AnimationSet(true);
        // This alpha instance is also in shownAnim2, so changing it changes both sets.
        shownAnim1.addAnimation(alphaAnim1);
        shownAnim1.addAnimation(slideAnim1);

        // Hidden image1 sliding animation.
        final TranslateAnimation hideAnim1 = new TranslateAnimation(0, 0, 0, panelSize);
        hideAnim1.setDuration(300);
        hideAnim1.setZAdjustment(-1);
        hideAnim1.setAnimationListener(new HideImage1AnimListener(this, image_1));

        // Hidden image1 animation set.
        final AnimationSet hideAnimSet1 = new AnimationSet(true);
        hideAnimSet1.addAnimation(alphaAnim2);
        hideAnimSet1.addAnimation(hideAnim1);

        // Set clicked listener.
        image_1.setOnLongClickListener(
                new VideoLongClickListener(this, image_1, image_2, hideAnimSet2));

        // Set clicked listener.
        image_2.setOnLongClickListener(
                new CameraLongClickListener(this, image_2, image_1, hideAnimSet1));

        // Long presses were given the other image's hide set. Taps go to separate listeners.
        image_1.setOnClickListener(new FeedbackClickListener(this, image_1));

        image_2.setOnClickListener(new PanelImageClickListener(this, image_2));

        final RevealCallback image2Reveal = new Image2RevealCallback(
                this, image_2, shownAnim2);

        final RevealCallback image1Reveal = new Image1RevealCallback(
                this, image_1, shownAnim1);

        // Each image's drag reveals the other image: image_1's drag ends by showing image_2, and
        // image_2's drag by showing image_1.
        image_1.setOnTouchListener(new Image1TouchListener(this, image2Reveal));

        image_2.setOnTouchListener(new Image2TouchListener(this, image1Reveal));

        if (panelView != null) {

            addView(panelView);
        }

        // Set last, so onSizeChanged runs initViews only once.
        initialized = true;
    }

    /**
     * Restore the panel frame with the previous left and top position.
     *
     * @param revealCall the reveal callback.
     */
    private void restorePanel(RevealCallback revealCall) {

        // Bounds are recomputed first because the screen size may have changed.
        updateMetrics();

        if (panelView != null) {

            panelView.setEnabled(true);
            panelView.setVisibility(View.VISIBLE);
        }

        /* Get the previous top position. */
        float topRatio = (panelTop - minX) / (maxTop - minX);

        // The saved ratio wins. The current top is only the fallback when nothing is saved.
        positionRatio = prefs.getFloat("POS_RADIO_KEY", topRatio);

        float restoreTop = minX + (maxTop - minX) * positionRatio;

        // Example: ratio 0.25 on range 0..1000 restores top 250. Left always goes to maxLeft,
        // without animation.
        animateTo((int) maxLeft, (int) restoreTop, false, revealCall);
    }

    /**
     * Calculates the new position for the view.
     */
    final void refreshPosition() {

        // Top is clamped to [minX, maxTop]. Left is capped at maxLeft and has no lower bound.
        if (panelTop < minX) {

            panelTop = (int) minX;

        } else if (panelTop > maxTop) {

            panelTop = (int) maxTop;
        }

        if (panelLeft > maxLeft) {

            panelLeft = (int) maxLeft;
        }

        // Adjust the top position to snap.
        if (-1f == snapY && (panelLeft < (maxLeft - (itemSize / 2)))) {

            // snapY records the top the first time the panel is more than half an item left of
            // maxLeft. -1 means unset.
            snapY = panelTop;

        } else if (panelLeft > (maxLeft - (itemSize / 2))) {

            // Back near the edge, the snap point is cleared. When left is exactly maxLeft -
            // itemSize / 2, neither branch runs.
            snapY = -1f;
        }

        // onLayout then places the view at the new panelLeft and panelTop.
        requestLayout();
    }

    /**
     * Update metrics data.
     */
    private void updateMetrics() {

        metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);

        // X axis edge depend on short side.
        if (metrics.widthPixels > metrics.heightPixels) {

            // Based on the shorter screen side, so the offset is the same in both orientations.
            edgeOffset = LayoutController.toDp(metrics.heightPixels)
                    - itemSize * metrics.density + 12 * metrics.density;

        } else {

            edgeOffset = LayoutController.toDp(metrics.widthPixels)
                    - itemSize * metrics.density + 12 * metrics.density;
        }

        // Example: width 1080, itemSize 106 and density 2 give maxLeft 868 - edgeOffset and
        // maxRight 1080 - edgeOffset, one scaled item apart.
        maxLeft = metrics.widthPixels - itemSize * metrics.density - edgeOffset;

        maxRight = metrics.widthPixels - edgeOffset;

        // Calculate the Y axis offset.
        minX = 0.0f;

        // Leaves room for two stacked items above the inset. Example: height 1920, density 2 and
        // inset 0 give maxTop 1920 - 424 = 1496.
        maxTop = metrics.heightPixels - (panelSize * 2) * metrics.density
                - bottomInset;
    }

    /**
     * Set the drag action listener.
     *
     * @param listener on drag action.
     */
    public static void setFloatPanelOnDragActionListener(
            FloatPanelDragListener listener) {

        // Static, so this replaces the listener for every panel.
        dragListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Views are not set up yet; the first size change restores the panel.
        if (!initialized) {

            return;
        }

        // Forbit layout request.
        if (firstLayout) {

            // Only the first change posts ConfigDelayRunnable. Clearing firstLayout also stops any
            // running PanelSlideRunnable at its next step.
            firstLayout = false;

            postDelayed(new ConfigDelayRunnable(this), 200);
        }

        // Hide the images until the panel is restored.
        final ImageView image_1 = (ImageView) panelView.findViewById(R.id.image_1);
        final ImageView image_2 = (ImageView) panelView.findViewById(R.id.image_2);

        image_1.setVisibility(View.INVISIBLE);
        // Disabled as well, so hidden images cannot be tapped.
        image_1.setEnabled(false);

        image_2.setVisibility(View.INVISIBLE);
        image_2.setEnabled(false);

        // Any drag in progress is dropped.
        panelDragging = false;

        // A null callback is passed, so this restore does not reveal the images itself.
        restorePanel(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Layout panel view at its current position.
        if (panelView != null && panelView.getVisibility() != View.GONE) {

            // Positions are offset by this view's padding. panelView keeps its measured size.
            final int sL = getPaddingLeft() + panelLeft;
            final int sT = getPaddingTop() + panelTop;

            panelView.layout(sL, sT,
                    sL + panelView.getMeasuredWidth(),
                    sT + panelView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Screen height minus this view's height. Example: screen 1920 and view 1800 give 120,
        // used in maxTop and drag tops.
        bottomInset = metrics.heightPixels - height;

        if (panelView != null) {

            // Measure panel view.
            panelView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Setup needs a real size, so it waits for the first size change and runs once.
        if (!initialized) {

            Context context = getContext();

            initViews(context);

            // The first restore reveals both images.
            restorePanel(revealCallback);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume touches only while dragging.
        return panelDragging;
    }

    /**
     * Set the click listener.
     *
     * @param onClickListener the click listener.
     */
    public void setFloatPanelOnClickListener(PanelClickListener onClickListener) {

        clickListener = onClickListener;
    }
}
