/*
 * First-run hint view that shows one white text block, the first_time_step8 string, on a full
 * background-coloured view. The TextView is created on the first layout and, on each layout, given
 * a fixed pixel box around the centre measured by onMeasure: 900 x 600 in landscape and 600 x 600
 * in portrait. The offsets are plain pixels, not scaled by density.
 */
package co.torvalor.firsttime;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.android.lifeimage.R;

public class TextHintView extends ViewGroup {
	
	boolean needsSetup = true;
	
	float textSize = 28;

	Context context;
	
	int measuredWidth, measuredHeight;
	
	String hintString;
	
	TextView hintText;
	
	public TextHintView(Context context) {
		super(context);
		this.context = context;
		
		final Paint hintPaint = new Paint();
		hintPaint.setTextSize(textSize);
		
		hintString = context.getString(R.string.first_time_step8);
		
		setBackgroundColor(getResources().getColor(R.color.background));
	}
	
	private void addHintText() {
		hintText = new TextView(context);
		hintText.setText(hintString);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		hintText.setGravity(Gravity.CENTER);
		hintText.setGravity(Gravity.LEFT);
		hintText.setTextColor(Color.WHITE);
		addView(hintText);
	}
	
	private void layoutHintText() {
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Example, landscape 1280 x 720: left 190, top 60, right 1090, bottom 660.
			hintText.layout((measuredWidth / 2  - 450),
					        (measuredHeight / 2  - 300),
					        (measuredWidth / 2  + 450),
					        (measuredHeight / 2 + 300));
		} else {
			// Example, portrait 720 x 1280: left 60, top 340, right 660, bottom 940.
			hintText.layout((measuredWidth / 2  - 300),
					        (measuredHeight / 2  - 300),
					        (measuredWidth / 2  + 300),
					        (measuredHeight / 2 + 300));
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ensures the TextView is added once; layoutHintText needs it to exist, so this block must
		// come first.
		if (needsSetup) {
			needsSetup = false;
			addHintText();
		}
		
		layoutHintText();
		
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.setVisibility(View.VISIBLE);
				final int width = child.getRight() - child.getLeft();
				final int height = child.getBottom() - child.getTop();
				// Each child is measured exactly at the box just set, for example 900 x 600 in
				// landscape, then laid out at that same spot.
				child.measure(MeasureSpec.EXACTLY | width,
						MeasureSpec.EXACTLY | height);
				child.layout(child.getLeft(), child.getTop(), child.getRight(),
						child.getBottom());
			}
		}
	}
	
	@Override
	protected void onMeasure(int wMSpec, int hMSpec) {
		
		// Stored for layoutHintText, which centres the box on half of these values.
		measuredWidth = MeasureSpec.getSize(wMSpec);
		measuredHeight = MeasureSpec.getSize(hMSpec);
		
		super.onMeasure(wMSpec,hMSpec);
	}
}
