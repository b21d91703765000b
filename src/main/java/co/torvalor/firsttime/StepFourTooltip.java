/*
 * Shows the step 4 hint: a bubble image just below an anchor point with a centered text label
 * under it. Children are created on the first layout; on every pass positionViews clamps both
 * inside the size recorded by onMeasure and, where they overlap, lifts the image above the label,
 * and the child loop measures each child to its assigned bounds. Unlike step 5, the image is never
 * hidden.
 */
package co.torvalor.firsttime;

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
 * The view that contains all the tooltips for the first time step 4 tutorial
 *
 */
public class StepFourTooltip extends ViewGroup {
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

    public StepFourTooltip(android.content.Context context, int sx, int sy) {
        super(context);
        this.context = context;
        this.anchorX = sx;
        this.anchorY = sy;
        // Scaled once here, so at density 1 the bubble stays 66 by 106 pixels.
        bubbleWidth *= LayoutController.getDensity();
        bubbleHeight *= LayoutController.getDensity();

        Paint p = new Paint();
        p.setTextSize(textSize);
        text = context.getString(R.string.first_time_step4);
        textWidth = p.measureText(text);
    }

    /**
     * Add the tutorial images to the current layout
     */
    private void addViews() {
        stepImage = new ImageView(context);
        stepImage.setBackgroundResource(R.drawable.step_4);
        this.addView(stepImage);

        label = new TextView(context);
        label.setText(text);
        label.setShadowLayer(2, 2, 2, Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF414141);
        this.addView(label);
    }

    /* Set the images to its correct location in the screen of the current visible pane */
    private void positionViews() {
        // Step Image
        int l = anchorX - 35;
        // Worked example with density 1, anchor (400, 300) and a 1280 by 800 view: the image spans
        // 365..431 by 370..476, inside both edges.
        int r = anchorX + ((int)bubbleWidth) - 35;
        int t = anchorY + 70;
        int b = anchorY + ((int)bubbleHeight) + 70;

        if (r > viewWidth) {
            int number = r - viewWidth;
            l -= number;
            r -= number;
        }

        if (b > viewHeight) {
            int number = b - viewHeight;
            t -= number;
            b -= number;
        }

        // Text Label
        int textLeft = anchorX + ((int)bubbleWidth) / 2 - 400 + 300;
        int textTop = anchorY + ((int)bubbleHeight) + 0;
        int textRight = anchorX + ((int)bubbleWidth) / 2 + 400 + 300;
        int textBottom = anchorY + (int)bubbleHeight + 70;

        if (textRight > viewWidth) {
            int number = textRight - viewWidth;
            textLeft -= number;
            textRight -= number;
        }

        if (textBottom > viewHeight) {
            int number = textBottom - viewHeight;
            textTop -= number;
            textBottom -= number;
        }

        // Overlapping: move the image up above the label
        if (b > textTop && r > textLeft) {
            // Before any clamping the image bottom sits 70 below the label top, so in the example
            // the image moves up by 70 to 300..406 and ends just above the label.
            int number = b - textTop;
            t -= number;
            b -= number;
        }

        stepImage.layout(l, t, r, b);
        label.layout(textLeft, textTop, textRight, textBottom);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are added on the first layout, so stepImage and label stay null until then.
        if (firstLayout) {
            firstLayout = false;
            addViews();
        }

        positionViews();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.setVisibility(VISIBLE);

                int width = child.getRight() - child.getLeft();
                // OR-ing EXACTLY into the size makes an exact measure spec, so each child is
                // measured to the bounds positionViews set before being laid out in place.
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
        // Measurement precedes layout, so these values are ready for the clamping in
        // positionViews.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
