/*
 * First-run dialog whose whole content is a HighlightStepView; any touch on that view dismisses it
 * through HighlightDismissListener, and a touch outside cancels it. BackdropView shows and
 * dismisses one of these.
 */
package co.torvalor.firsttime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galdador.android.lifeimage.R;

public class HighlightDialog extends Dialog {

	Context context;
	
	public HighlightDialog(Context context) {
		super(context, R.style.FirstTimeDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		
		HighlightStepView stepView = new HighlightStepView(context);
		setContentView(stepView);
		stepView.setOnTouchListener(new HighlightDismissListener(this));
	}
}
