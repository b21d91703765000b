/*
 * First-run step view that draws a highlight image over Main.modeButton and a white hint text box
 * centred on the screen, on the shared background colour. The highlight size is fixed in dp and
 * turned into pixels in the constructor; the child views are created on the first layout and
 * repositioned on every layout from modeButton's screen position and the sizes stored by
 * onMeasure. Main.modeButton must therefore already be laid out before this view's first layout.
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
import android.widget.ImageView;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

public class HighlightStepView extends ViewGroup {
	
	boolean needsSetup = true;
	
	float textSize = 28;
	float highlightWidth = 142;
	float highlightHeight = 96;

	Context context;
	
	int measuredWidth, measuredHeight;
	
	float textWidth;
	String hintString;
	
	ImageView highlightImage;
	TextView hintText;
	
	public HighlightStepView(Context context) {
		super(context);
		this.context = context;
		
		// At density 1.5 the highlight becomes 213 x 144 px; each instance scales once, from 142 x
		// 96.
		highlightWidth *= LayoutController.getDensity();
		highlightHeight *= LayoutController.getDensity();
		
		final Paint hintPaint = new Paint();
		hintPaint.setTextSize(textSize);
		
		hintString = context.getString(R.string.first_time_step7);
		textWidth = hintPaint.measureText(hintString);
		
		setBackgroundColor(getResources().getColor(R.color.background));
	}
	
	private void addHintViews() {
		highlightImage = new ImageView(context);
		highlightImage.setBackgroundResource(R.drawable.step_6_un);
		addView(highlightImage);
		
		hintText = new TextView(context);
		hintText.setText(hintString);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		hintText.setGravity(Gravity.CENTER);
		hintText.setGravity(Gravity.LEFT);
		hintText.setTextColor(Color.WHITE);
		addView(hintText);
	}
	
	private void layoutHintViews() {
		
		
		// Only the button's width comes from getLeft and getRight; its horizontal position comes
		// from the screen location read next.
		final int boxLeft = Main.modeButton.getLeft();
		final int boxRight = Main.modeButton.getRight();
		final int[] loc = new int[2];
		Main.modeButton.getLocationOnScreen(loc);

		// Centres the image on the button with a 1 px right shift and 2 px extra height. Example:
		// button at screen x 600, 80 px wide, highlight 213 x 144 px gives centre 640, half width
		// 106, so left 535, right 747, top 0, bottom 146. Screen x is used as a layout x, so it
		// lines up while this view starts at screen x 0.
		highlightImage.layout((loc[0] + (boxRight - boxLeft) / 2 - (int) highlightWidth / 2)+1,
						      0,
						      (loc[0] + ((boxRight - boxLeft) / 2) + (int) highlightWidth / 2)+1,
						      (int) highlightHeight+2);
		
		// Density is kept as a float, so a density of 1.5 multiplies by 1.5.
		final float density = LayoutController.getDensity();
		
		// The box spans 900 x 200 in landscape and 600 x 800 in portrait around the half-size
		// point, and only the dp offsets are multiplied by density.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Example, landscape 1920 x 1080 at density 1.5: 450 dp is 675 px and 100 dp is 150
			// px, giving left 285, top 390, right 1635, bottom 690.
			hintText.layout((int) (measuredWidth / 2  - 450 * density),
					        (int) (measuredHeight / 2  - 100 * density),
					        (int) (measuredWidth / 2  + 450 * density),
					        (int) (measuredHeight / 2 + 100 * density));
		} else {
			// Example, portrait 1080 x 1920 at density 1.5: 300 dp is 450 px and 400 dp is 600 px,
			// giving left 90, top 360, right 990, bottom 1560.
			hintText.layout((int) (measuredWidth / 2  - 300 * density),
					        (int) (measuredHeight / 2  - 400 * density),
					        (int) (measuredWidth / 2  + 300 * density),
					        (int) (measuredHeight / 2 + 400 * density));
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are created once; layoutHintViews runs on every pass and needs them, so it must
		// stay after this block.
		if (needsSetup) {
			needsSetup = false;
			addHintViews();
		}
		
		layoutHintViews();
		
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Children left INVISIBLE are forced VISIBLE; GONE ones are skipped.
				child.setVisibility(View.VISIBLE);
				final int width = child.getRight() - child.getLeft();
				final int height = child.getBottom() - child.getTop();
				child.measure(MeasureSpec.EXACTLY | width,
						MeasureSpec.EXACTLY | height);
				child.layout(child.getLeft(), child.getTop(), child.getRight(),
						child.getBottom());
			}
		}
	}
	
	@Override
	protected void onMeasure(int wMSpec, int hMSpec) {
		
		// These sizes feed the text box in layoutHintViews, so measuring must precede layout, as
		// the framework ensures.
		measuredWidth = MeasureSpec.getSize(wMSpec);
		measuredHeight = MeasureSpec.getSize(hMSpec);
		
		super.onMeasure(wMSpec,hMSpec);
	}
}
