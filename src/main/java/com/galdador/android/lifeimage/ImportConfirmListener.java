/*
 * Positive button of the cancel confirmation. It tells the import listener to cancel through
 * onCancel and does nothing when no listener is set.
 */
package com.galdador.android.lifeimage;

import android.content.DialogInterface;

class ImportConfirmListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ( parentListener.dialog.callback != null ) {
			parentListener.dialog.callback.onCancel();
		}
	}
	
	ImportConfirmListener(ImportCancelClickListener listener) {
		parentListener = listener;
	}
	final ImportCancelClickListener parentListener;
}
