/*
 * Negative button of the cancel confirmation. It calls onStop on the import listener, the same
 * call made when the confirmation itself is cancelled.
 */
package com.galdador.android.lifeimage;

import android.content.DialogInterface;

class ImportDeclineListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ( parentListener.dialog.callback != null ) {
			parentListener.dialog.callback.onStop();
		}
	}

	ImportDeclineListener(ImportCancelClickListener listener) {
		parentListener = listener;
	}

	final ImportCancelClickListener parentListener;
}
