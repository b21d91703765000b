/*
 * Forwards cancel-button clicks to the progress dialog's callback; without a callback a click does
 * nothing.
 */
package co.torvalor.album2;

import android.view.View;

class ProgressCancelListener implements View.OnClickListener
{
	final ProgressDialog dialog;

	ProgressCancelListener(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if (dialog.callback != null) {
			dialog.callback.onCancel();
		}
	}
}
