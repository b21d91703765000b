package co.torvalor.firsttime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

/**
 * Full-screen host for a HintDialog. It shows the dialog on attach and dismisses it on detach.
 */
public class OverlayDialogHost extends ViewGroup {
    HintDialog dialog;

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
    public OverlayDialogHost(android.content.Context context) {
        super(context);
        this.context = context;
        // Covers the whole display in pixels, so dialog_bg fills the screen behind the dialog.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutController.getDisplayMetrics().widthPixels, LayoutController.getDisplayMetrics().heightPixels));
        this.setBackgroundResource(R.drawable.dialog_bg);
    }

    /**
     * Create a view element with the background as defined in tutorial
     * dialog and injecting it in the layout.
     */
    private void addBackground() {
        backgroundView = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.dialog_bg);
        this.addView(backgroundView);
    }

    /**
     * This method adjust the background dimension to near nothing
     */
    private void shrinkBackground() {
        // A 1 x 1 px box in the top-left corner keeps the child to a single pixel.
        backgroundView.layout(0, 0, 1, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        // A fresh dialog is built on each attach, pairing every show with the dismiss in
        // onDetachedFromWindow.
        dialog = new HintDialog(context);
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
        // A detach with no earlier attach leaves dialog null.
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
        // The background child is added once, on the first layout pass.
        if (needsSetup) {
            needsSetup = false;
            addBackground();
        }
        shrinkBackground();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped. Every other child is made VISIBLE and measured with
            // EXACTLY specs equal to its current size.
            if (child.getVisibility() != GONE) {
                child.setVisibility(VISIBLE);

                int width = child.getRight() - child.getLeft();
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
        // Kept in fields. super sets this view's measured size; children are measured in onLayout.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
