/*
 * Dialog button listener that forwards any click to ActionCallback.onConfirm, whatever button is
 * reported, and does nothing when the callback is null; the screen reference is only stored.
 */
package co.torvalor.album;

import android.content.DialogInterface;

class ActionPositiveListener implements DialogInterface.OnClickListener {
	private final ActionCallback callback;
	final DataCache screen;

	ActionPositiveListener(final DataCache screen, final ActionCallback callback) {
		this.screen = screen;
		this.callback = callback;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (callback != null) {
			callback.onConfirm();
		}
	}
}
