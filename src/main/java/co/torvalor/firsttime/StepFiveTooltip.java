/*
 * Shows the step 5 hint: a bubble image near an anchor point and a text label beside it. Children
 * are created on the first layout, positionViews places them on every pass using the anchor and
 * the size onMeasure recorded, and the child loop measures each visible child to those bounds. The
 * image is hidden when it would cross the right or bottom edge, while the label is shifted back
 * inside the view and below the image.
 */
package co.torvalor.firsttime;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

/**
 * The view that contains all the tooltips for the first time step 5 tutorial
 *
 */
public class StepFiveTooltip extends ViewGroup {
    ImageView stepImage;
    TextView label;
    String text;
    float textWidth;
    boolean firstLayout = true;
    int viewWidth;
    int viewHeight;
    int anchorX;
    int anchorY;
    float textSize = 28;
    float bubbleWidth = 66;
    float bubbleHeight = 106;
    android.content.Context context;

    public StepFiveTooltip(android.content.Context context, int sx, int sy) {
        super(context);
        this.context = context;
        this.anchorX = sx;
        this.anchorY = sy;
        // The bubble size is scaled once here, so positionViews works with scaled values; 66 by
        // 106 at density 1.5 becomes 99 by 159.
        bubbleWidth *= LayoutController.getDensity();
        bubbleHeight *= LayoutController.getDensity();

        Paint p = new Paint();
        p.setTextSize(textSize);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            text = context.getString(R.string.first_time_step5_1);
        } else {
            text = context.getString(R.string.first_time_step5_2);
        }
        textWidth = p.measureText(text);
    }

    /**
     * Add the tutorial images to the current layout
     */
    private void addViews() {
        stepImage = new ImageView(context);
        stepImage.setBackgroundResource(R.drawable.step_5);
        this.addView(stepImage);

        label = new TextView(context);
        label.setText(text);
        label.setShadowLayer(2, 2, 2, Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        label.setTextColor(0xFF414141);
        this.addView(label);
    }

    /* Set the images to its correct location in the screen of the current visible pane */
    private void positionViews() {
        // Step Image
        int l = anchorX - 15;
        int r = anchorX + ((int)bubbleWidth) - 15;
        int t = anchorY - 20;
        int b = anchorY + ((int)bubbleHeight) - 20;
        boolean imageVisible = true;
        // The image is never clamped: if either far edge falls outside, it is hidden and the
        // overlap check below is skipped.
        if (r > viewWidth || b > viewHeight) {
            stepImage.setVisibility(INVISIBLE);
            imageVisible = false;
        } else {
            stepImage.setVisibility(VISIBLE);
            stepImage.layout(l, t, r, b);
        }
        int imageRight = r;
        int imageBottom = b;

        // Text Label
        l = anchorX + ((int)bubbleWidth) - 20 + 20;
        t = anchorY - 20 + 30;
        r = anchorX + ((int)bubbleWidth) / 2 + 800 + 20;
        b = anchorY + 120 + 30;

        // In the example the right edge 969 passes 800, so the label moves left by 169 to 30..800.
        if (r > viewWidth) {
            int number = r - viewWidth;
            l -= number;
            r -= number;
        }

        // A negative left edge is moved to exactly 100, and the right edge shifts by the same
        // amount.
        if (l < 0) {
            int number = 100 - l;
            l += number;
            r += number;
        }

        if (imageVisible) { // are we overlapping
            // In the example the image bottom 339 is below the label top 210 and the image right
            // 184 is past the label left 30, so the label moves down by 129 to 339..479.
            if (imageBottom > t && imageRight > l) {
                int number = imageBottom - t;
                b += number;
                t += number;
            }
        }

        if (b > viewHeight) {
            int number = b - viewHeight;
            t -= number;
            b -= number;
        }

        label.layout(l, t, r, b);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are added on the first layout rather than in the constructor, so stepImage and
        // label stay null until then.
        if (firstLayout) {
            firstLayout = false;
            addViews();
        }

        positionViews();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.setVisibility(VISIBLE);

                int width = child.getRight() - child.getLeft();
                // OR-ing in EXACTLY makes an exact measure spec, so each visible child is measured
                // to the bounds positionViews set; a hidden image keeps its earlier bounds.
                width |= MeasureSpec.EXACTLY;
                int height = child.getBottom() - child.getTop();
                height |= MeasureSpec.EXACTLY;

                child.measure(width, height);
                child.layout(child.getLeft(), child.getTop(), child.getRight(),
                        child.getBottom());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
