/*
 * A horizontal scroll view whose flings travel further because the velocity handed to the base
 * class is doubled, so a fling at 1500 pixels per second is handled as 3000.
 */
package co.torvalor.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX*2);
	}

}
