/*
 * Full-screen container that holds one content view and moves it wherever centerContentAt asks.
 * setContent replaces any previous child, centerContentAt places the content around a point
 * keeping its current size, and each layout pass re-measures the content at its existing bounds
 * instead of positioning it from layout params, so the last centred position survives relayout.
 * setContent must be called before the first layout.
 */
package co.torvalor.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.torvalor.layoutmgr.LayoutController;

public class PointerView extends ViewGroup {

	Context context;

	int measuredWidth, measuredHeight;

	View content;

	public PointerView(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new LayoutParams(
				LayoutController.getDisplayMetrics().widthPixels,
				LayoutController.getDisplayMetrics().heightPixels));
	}

	/**
	 * Re-applies the content's current bounds unchanged, so layout keeps whatever centerContentAt
	 * last set.
	 */
	private void refreshContentLayout() {
		int left = content.getLeft();
		int top = content.getTop();

		int right = content.getRight();
		int bottom = content.getBottom();

		content.layout(left, top, right, bottom);
	}

	public void centerContentAt(int x, int y) {
		// Example: a 100 x 60 view centred at 200, 300 gets left 150, top 270, right 250, bottom
		// 330.
		content.layout(x - content.getWidth() / 2, y - content.getHeight() / 2,
				x + content.getWidth() / 2, y + content.getHeight() / 2);
		postInvalidate();
	}

	public void setContent(View v) {
		content = v;
		removeAllViewsInLayout();
		addView(content);
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		refreshContentLayout();

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.setVisibility(View.VISIBLE);
				final int width = child.getRight() - child.getLeft();
				final int height = child.getBottom() - child.getTop();
				// OR-ing EXACTLY with a size gives the same spec as makeMeasureSpec(size,
				// EXACTLY), so each child is measured at exactly its current bounds.
				child.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY
						| height);
				child.layout(child.getLeft(), child.getTop(), child.getRight(),
						child.getBottom());
			}
		}
	}

	@Override
	protected void onMeasure(int wMSpec, int hMSpec) {

		measuredWidth = MeasureSpec.getSize(wMSpec);
		measuredHeight = MeasureSpec.getSize(hMSpec);

		super.onMeasure(wMSpec, hMSpec);
	}
}
