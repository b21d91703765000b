/*
 * Full-screen backdrop that opens a HighlightDialog while attached to a window and dismisses it
 * when detached, so the dialog's lifetime follows this view's. On its first layout it adds an
 * ImageView with the same dialog_bg drawable, and every layout pins that image to a 1 x 1 pixel
 * box at the top-left corner. Children are then measured exactly at their current bounds and laid
 * out again in place.
 */
package co.torvalor.firsttime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

public class BackdropView extends ViewGroup {
	
	boolean needsSetup = true;

	Context context;
	
	HighlightDialog dialog;
	
	int measuredWidth, measuredHeight;
	
	ImageView backdropImage;
	
	public BackdropView(final Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new LayoutParams(LayoutController.getDisplayMetrics().widthPixels, LayoutController.getDisplayMetrics().heightPixels));
		setBackgroundResource(R.drawable.dialog_bg);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// A new dialog is made on each attach, so detaching and reattaching shows a fresh one.
		dialog = new HighlightDialog(context);
		dialog.show();
		
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		super.onDetachedFromWindow();
	}
	
	private void addBackdrop() {
		backdropImage = new ImageView(context);
		backdropImage.setBackgroundResource(R.drawable.dialog_bg);
		addView(backdropImage);
	}
	
	private void collapseBackdrop() {
		backdropImage.layout(0, 0, 1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Keeps addBackdrop to the first pass; later passes would otherwise add another ImageView
		// each time.
		if (needsSetup) {
			needsSetup = false;
			addBackdrop();
		}
		
		collapseBackdrop();
		
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Any INVISIBLE child is forced VISIBLE here; only GONE children are left alone.
				child.setVisibility(View.VISIBLE);
				final int width = child.getRight() - child.getLeft();
				final int height = child.getBottom() - child.getTop();
				// For the backdrop the bounds 0,0,1,1 give width 1 and height 1, so it is measured
				// exactly 1 x 1 pixel.
				child.measure(MeasureSpec.EXACTLY | width,
						MeasureSpec.EXACTLY | height);
				child.layout(child.getLeft(), child.getTop(), child.getRight(),
						child.getBottom());
			}
		}
	}
	
	@Override
	protected void onMeasure(int wMSpec, int hMSpec) {
		
		measuredWidth = MeasureSpec.getSize(wMSpec);
		measuredHeight = MeasureSpec.getSize(hMSpec);
		
		super.onMeasure(wMSpec,hMSpec);
	}
}
