/*
 * Shows the step 1 hint: a bubble image centered horizontally over the static Main.cameraButton at
 * the top of the view, with a white text label under it. The view is sized to the display and its
 * children are added in the constructor, so positionViews can run on the first layout; it reads
 * the button's position on every pass.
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

import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

/**
 * The view that contains all the tooltips for the first time step 1 tutorial
 *
 */
public class StepOneTooltip extends ViewGroup {
    ImageView stepImage;
    TextView label;
    String text;
    float textWidth;
    boolean firstLayout = true;
    int viewWidth;
    int viewHeight;
    float textSize = 28;
    float bubbleSize = 141;
    android.content.Context context;

    public StepOneTooltip(android.content.Context context) {
        super(context);
        this.context = context;
        this.setLayoutParams(new LayoutParams(LayoutController.getDisplayMetrics().widthPixels, LayoutController.getDisplayMetrics().heightPixels));
        // bubbleSize is the side of a square image; 141 at density 1.5 gives 211.5, truncated to
        // 211 where it is used.
        bubbleSize *= LayoutController.getDensity();

        Paint p = new Paint();
        p.setTextSize(textSize);
        text = "";
        textWidth = p.measureText(text);

        addViews();
    }

    /**
     * Add the tutorial images to the current layout
     */
    private void addViews() {
        stepImage = new ImageView(context);
        stepImage.setBackgroundResource(R.drawable.step_one);
        stepImage.setTag("camera");
        this.addView(stepImage);

        label = new TextView(context);
        label.setText(R.string.first_time_step1);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        this.addView(label);
    }

    /* Set the images to its correct location in the screen of the current visible pane */
    private void positionViews() {
        int l = Main.cameraButton.getLeft();
        int r = Main.cameraButton.getRight();
        int width = r - l;
        int[] location = new int[2];
        // Screen coordinates are used as child coordinates, so the bubble lines up with the button
        // only when this view starts at the screen's left edge.
        Main.cameraButton.getLocationOnScreen(location);
        // Example: a button at screen x 1000 and 80 wide has center 1040; with a 211 bubble the
        // image spans 936..1146 by 0..211.
        stepImage.layout(location[0] + width / 2 - ((int)bubbleSize) / 2 + 1, 0, location[0] + width / 2 + ((int)bubbleSize) / 2 + 1,
                ((int)bubbleSize));
        // The label spans from 0 to twice the button center, so its centered text sits under the
        // button; in the example 0..2080 by 211..391.
        label.layout(0, (int) bubbleSize + 0, (location[0] + width / 2) * 2, (int) bubbleSize + 180);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        positionViews();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.setVisibility(VISIBLE);

                int width = child.getRight() - child.getLeft();
                // An exact measure spec makes each child measure to the bounds positionViews set.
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
