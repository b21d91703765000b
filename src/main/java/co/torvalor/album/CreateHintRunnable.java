/*
 * Makes sure a 28 dp hint bar exists in the screen's toolbarContainer, then schedules
 * ShowHintTextRunnable to display messageId after delayInMillis. The label is stored on the shared
 * DataCache, where ShowHintTextRunnable and HideHintRunnable find it, and the pendingHint flag on
 * that same object decides whether the delayed show still happens. The animate argument is kept as
 * fromZero and passed on to choose a slide-in.
 */
package co.torvalor.album;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

class CreateHintRunnable implements Runnable {
	private final long delayInMillis;
	private final int messageId;
	private final boolean fromZero;
	final DataCache screen;

	CreateHintRunnable(final DataCache screen, final long delayInMillis, final int messageId,
			final boolean animate) {
		this.screen = screen;
		this.delayInMillis = delayInMillis;
		this.messageId = messageId;
		this.fromZero = animate;
	}

	@Override
	public void run() {
		// The bar is rebuilt when it was never made or when toolbarContainer has been emptied.
		if (screen.hintLabel == null || screen.toolbarContainer.getChildCount() == 0) {
			// The context is cast to Main, so the screen's context must be a Main activity.
			screen.hintLabel = new TextView((Main) screen.context);
			// Height is 28 dp in pixels: at density 1.5, 28 * 1.5 = 42 px, truncated by the int
			// cast.
			screen.hintLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					(int) (28 * LayoutController.getDensity())));
			screen.hintLabel.setBackgroundResource(R.drawable.copying_from_sdcard_hint_bg);
			screen.hintLabel.setGravity(Gravity.CENTER);
			screen.hintLabel.setTextColor(Color.WHITE);
			screen.hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			screen.hintLabel.setTypeface(App.clockTypeface);
			screen.hintLabel.setShadowLayer(1, 1, 2, Color.BLACK);
			// Starts invisible. ShowHintTextRunnable shows it only if pendingHint still holds when
			// it runs.
			screen.hintLabel.setVisibility(View.INVISIBLE);

			// bottom-aligned row that holds the hint bar
			final LinearLayout hintBottom = new LinearLayout((Main) screen.context);
			hintBottom.setGravity(Gravity.BOTTOM);
			hintBottom.addView(screen.hintLabel);
			screen.toolbarContainer.addView(hintBottom);
		}
		// Posted even when the bar already existed, so each run schedules one show; this runnable
		// is passed so the show step reaches screen through parent.
		screen.handler.postDelayed(new ShowHintTextRunnable(this, messageId, fromZero), delayInMillis);
	}
}
