/*
 * Dialog button listener that calls ConfirmCallback.onDismiss on any click, whatever button is
 * reported, and does nothing when the callback is null; screen is only stored.
 */
package co.torvalor.album;

import android.content.DialogInterface;

class ChoiceNegativeListener implements DialogInterface.OnClickListener {
	private final ConfirmCallback callback;
	final DataCache screen;

	ChoiceNegativeListener(final DataCache screen, final ConfirmCallback callback) {
		this.screen = screen;
		this.callback = callback;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (callback != null) {
			callback.onDismiss();
		}
	}
}
