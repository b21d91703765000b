/*
 * Runs when the cancel confirmation is dismissed by back or by an outside tap. It reports onStop
 * to the import listener and closes the confirmation.
 */
package com.galdador.android.lifeimage;

import android.content.DialogInterface;

class ImportCancelDialogListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		if ( parentListener.dialog.callback != null ) {
			parentListener.dialog.callback.onStop();
			// The confirmation is only dismissed here when a callback is set; without one this
			// listener does nothing.
			parentListener.dialog.confirmDialog.dismiss();
		}
	}

	ImportCancelDialogListener(ImportCancelClickListener listener) {
		this.parentListener = listener;
	}

	final ImportCancelClickListener parentListener;
}
