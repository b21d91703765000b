package co.torvalor.firsttime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

/**
 * Full-screen host that shows a CameraStepDialog while attached to a window and dismisses it on
 * detach.
 */
public class PopupDialogOverlay extends ViewGroup {
    CameraStepDialog dialog;

    int viewWidth;
    int viewHeight;
    boolean needsSetup = true;
    android.content.Context context;
    ImageView backgroundView;

    /**
     * Constructor for the full screen layout that hosts the dialog
     * 
     * @param context the application context in which this layout will be rendered
     */
    public PopupDialogOverlay(android.content.Context context) {
        super(context);
        this.context = context;
        // Sized in pixels to the whole display, so the dialog_bg background spans the screen.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutController.getDisplayMetrics().widthPixels, LayoutController.getDisplayMetrics().heightPixels));
        this.setBackgroundResource(R.drawable.dialog_bg);
    }

    /**
     * This method is responsible for creating a view element with the background as defined in tutorial
     * dialog and injecting it in the layout.
     */
    private void addBackground() {
        backgroundView = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.dialog_bg);
        this.addView(backgroundView);
    }

    /**
     * Adjust the background dimension to near nothing
     */
    private void shrinkBackground() {
        backgroundView.layout(0, 0, 1, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        // A new dialog is created on every attach, so each attach and detach pair shows and
        // dismisses one dialog.
        dialog = new CameraStepDialog(context);
        dialog.show();
        super.onAttachedToWindow();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Covers a detach that arrives with no earlier attach.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // needsSetup stops the background child from being added again on every later layout pass.
        if (needsSetup) {
            needsSetup = false;
            addBackground();
        }
        shrinkBackground();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Only GONE children are skipped. Each other child is made VISIBLE, measured at
            // exactly its current bounds and laid out again at those same bounds.
            if (child.getVisibility() != GONE) {
                child.setVisibility(VISIBLE);

                int width = child.getRight() - child.getLeft();
                // OR-ing EXACTLY into a non-negative size gives the same spec as
                // makeMeasureSpec(size, EXACTLY), so the 1 px background gets EXACTLY with size 1.
                width |= MeasureSpec.EXACTLY;
                int height = child.getBottom() - child.getTop();
                height |= MeasureSpec.EXACTLY;

                child.measure(width, height);
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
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
