/*
 * Handles the cancel button of the import progress dialog. It first calls the import listener's
 * onStart and then opens a cancellable confirmation dialog. Its confirm, decline and cancel
 * outcomes go to three listeners, which reach the progress dialog back through this object.
 */
package com.galdador.android.lifeimage;

import android.app.AlertDialog;
import android.view.View;

class ImportCancelClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if ( dialog.callback != null ) {
			dialog.callback.onStart();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
		builder.setTitle(R.string.import_cancel_title)
			   .setMessage(R.string.import_cancel)
			   .setCancelable(true)
			   .setOnCancelListener(new ImportCancelDialogListener(this))
			   .setPositiveButton(R.string.confirm, new ImportConfirmListener(this))
			   .setNegativeButton(R.string.cancel, new ImportDeclineListener(this));
		// The confirmation is kept on the progress dialog so that ImportProgressDialog.dismiss and
		// ImportCancelDialogListener can close it later.
		dialog.confirmDialog = builder.create();
		dialog.confirmDialog.show();
	}

	ImportCancelClickListener(ImportProgressDialog dialog) {
		this.dialog = dialog;
	}

	final ImportProgressDialog dialog;
}
