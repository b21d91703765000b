/*
 * First-run dialog showing StepOneTooltip; tapping its camera icon opens the gallery, other
 * touches on the tooltip dismiss it, and touches outside cancel it.
 */
package co.torvalor.firsttime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

public class CameraStepDialog extends Dialog {

	Context context;
	
	public CameraStepDialog(Context context) {
		super(context, R.style.FirstTimeDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		
		StepOneTooltip tooltip = new StepOneTooltip(context);
		// The tooltip must contain an ImageView tagged camera, or this line fails.
		ImageView v = (ImageView) tooltip.findViewWithTag("camera");
		v.setOnClickListener(new CameraClickListener(this));
		setContentView(tooltip);
		tooltip.setOnTouchListener(new DismissTouchListener(this));
	}
}
