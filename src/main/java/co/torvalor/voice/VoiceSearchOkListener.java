package co.torvalor.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of Google Voice Search, so the missing speech recognizer can be installed.
 */
class VoiceSearchOkListener implements DialogInterface.OnClickListener {
	final Activity activity;

	VoiceSearchOkListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
		activity.startActivity(intent);
	}
}
