/*
 * First-run dialog showing a StepSixTooltip; the first touch on the tooltip dismisses it via
 * HintDismissListener, and touching outside cancels it.
 */
package co.torvalor.firsttime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galdador.android.lifeimage.R;

public class HintDialog extends Dialog {

	Context context;
	
	public HintDialog(Context context) {
		super(context, R.style.FirstTimeDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		
		StepSixTooltip tooltip = new StepSixTooltip(context);
		setContentView(tooltip);
		tooltip.setOnTouchListener(new HintDismissListener(this));
		
	}
}
