/*
 * Shows the step 3 hint: a square bubble image near an anchor point with a text label to its
 * right. It follows the same scheme as StepFiveTooltip: children are added on the first layout,
 * the image is hidden rather than moved when it crosses the right or bottom edge, and the label is
 * shifted left into the view, pushed below a visible image it overlaps, then pulled up from the
 * bottom edge.
 */
package co.torvalor.firsttime;

import android.app.Activity;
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
 * The view that contains all the tooltips for the first time step 3 tutorial
 *
 */
public class StepThreeTooltip extends ViewGroup {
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
    float bubbleSize = 66;
    android.content.Context context;

    public StepThreeTooltip(android.content.Context context, int sx, int sy) {
        super(context);
        this.context = context;
        this.anchorX = sx;
        this.anchorY = sy;
        bubbleSize *= LayoutController.getDensity();

        Paint p = new Paint();
        p.setTextSize(textSize);
        text = context.getString(R.string.first_time_step3_1);
        textWidth = p.measureText(text);
    }

    /**
     * Add the tutorial images to the current layout
     */
    private void addViews() {
        stepImage = new ImageView(context);
        stepImage.setBackgroundResource(R.drawable.step_3);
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
        // The context must be an Activity for this cast; the image's left offset is a twentieth of
        // the display width, 64 on a 1280-wide display.
        int displayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int l = anchorX - displayWidth / 20;
        // Worked example with density 1.5 (bubble 99), anchor (600, 300) and a 1280 by 800 view:
        // the image spans 536..635 by 305..404.
        int r = anchorX + ((int)bubbleSize) - displayWidth / 20;
        int t = anchorY + 5;
        int b = anchorY + ((int)bubbleSize) + 5;
        boolean imageVisible = true;
        if (r > viewWidth || b > viewHeight) {
            stepImage.setVisibility(INVISIBLE);
            imageVisible = false;
        } else {
            stepImage.setVisibility(VISIBLE);
            stepImage.layout(l, t, r, b);
        }
        int imageRight = r;
        int imageBottom = b;
        // The label is 700 dip wide and 210 pixels tall; in the example it starts at 699..1749 by
        // 334..544.
        l = anchorX + ((int)bubbleSize);
        t = anchorY + ((int)bubbleSize) - 150 + 85;
        r = (int) (l + 700.0F * LayoutController.getDensity());
        b = anchorY + ((int)bubbleSize) + 60 + 85;
        // In the example the right edge passes 1280 by 469, so the label moves to 230..1280.
        if (r > viewWidth) {
            int number = r - viewWidth;
            l -= number;
            r -= number;
        }
        if (imageVisible) { // are we overlapping
            // Here the image bottom 404 is below the label top 334 and the image right 635 is past
            // 230, so the label moves down by 70 to 404..614, inside the 800 height.
            if (imageBottom > t && imageRight > l) {
                int number = imageBottom - t;
                b += number;
                t += number;
            }
        }
        // This clamp runs last, so it can move the label back over the image.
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
                // An exact measure spec makes each visible child measure to the bounds
                // positionViews set; a hidden image keeps its previous bounds.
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
        // Measurement precedes layout, so these sizes are set before positionViews compares
        // against them.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
