/*
 * Shows the step 6 hint: a bubble image centered over the static Main.modeButton at the top, and a
 * white text label centered in the view. Children are created on the first layout through addViews
 * and setTextAttr, then positionViews places them on every pass from the button's screen position
 * and the size recorded by onMeasure. The box around the label depends on orientation.
 */
package co.torvalor.firsttime;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

/**
 * The view that contains all the tooltips for the first time step 6 tutorial
 *
 */
public class StepSixTooltip extends ViewGroup {
    ImageView stepImage;
    TextView label;
    String text;
    float textWidth;
    boolean firstLayout = true;
    int viewWidth;
    int viewHeight;
    float textSize = 28;
    float bubbleWidth = 142;
    float bubbleHeight = 96;
    android.content.Context context;

    public StepSixTooltip(android.content.Context context) {
        super(context);
        this.context = context;
        // Scaled once here; 142 by 96 at density 2 becomes 284 by 192.
        bubbleWidth *= LayoutController.getDensity();
        bubbleHeight *= LayoutController.getDensity();

        Paint p = new Paint();
        p.setTextSize(textSize);
        text = context.getString(R.string.first_time_step6);
        textWidth = p.measureText(text);
        // The view fills its bounds with the background color resource, behind both children.
        this.setBackgroundColor(getResources().getColor(R.color.background));
    }

    /**
     * Add the tutorial images to the current layout
     */
    private void addViews() {
        stepImage = new ImageView(context);
        stepImage.setBackgroundResource(R.drawable.step_6);
        this.addView(stepImage);
        setTextAttr(text);
    }
    
    /* Set the images to its correct location in the screen of the current visible pane */
    private void positionViews() {
        int l = Main.modeButton.getLeft();
        int r = Main.modeButton.getRight();
        int width = r - l;
        int[] location = new int[2];
        // Screen x is used as a child coordinate, so alignment holds only when this view starts at
        // the screen's left edge.
        Main.modeButton.getLocationOnScreen(location);
        // The image is 2 pixels taller than the scaled bubble; with a button center of 1040 and a
        // 284 by 192 bubble it spans 899..1183 by 0..194.
        stepImage.layout(location[0] + width / 2 - ((int)bubbleWidth) / 2 + 1, 0, location[0] + width / 2 + ((int)bubbleWidth) / 2 + 1,
                ((int)bubbleHeight) + 2);

        int tmpViewWidth = viewWidth;
        // Density scales only the box size; the view center is already in pixels.
        float density = LayoutController.getDensity();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape gives a 900 by 200 dip box around the view center; at density 2 in a 2560
            // by 1600 view it spans 380..2180 by 600..1000.
            label.layout(tmpViewWidth / 2 - (int)(450 * density), viewHeight / 2 - (int)(100 * density), tmpViewWidth / 2 + (int)(450 * density), viewHeight / 2
                    + (int)(100 * density));
        } else {
            // Portrait uses a narrower, taller 600 by 800 dip box.
            label.layout(tmpViewWidth / 2 - (int)(300 * density), viewHeight / 2 - (int)(400 * density), tmpViewWidth / 2 + (int)(300 * density), viewHeight / 2
                    + (int)(400 * density));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are added on the first layout, so label and stepImage are null before it.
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

    /**
     * Creates the label with the given text and adds it to the layout.
     * 
     * @param text1 the text to be added
     */
    public void setTextAttr(String text1) {
        Context ctx = context;
        // Each call creates and adds a new TextView; label points only at the newest, so
        // positionViews moves that one and any earlier label stays in the view.
        label = new TextView(ctx);

        label.setText(text1);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        label.setGravity(Gravity.CENTER);
        // This call replaces the gravity set just above, leaving only LEFT.
        label.setGravity(Gravity.LEFT);
        label.setTextColor(android.graphics.Color.WHITE);

        this.addView(label);
    }

}
