/*
 * Ignores the click; the dialog closes through its own button handling.
 */
package co.torvalor.voice;

import android.content.DialogInterface;

class VoiceCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;
	}
}
