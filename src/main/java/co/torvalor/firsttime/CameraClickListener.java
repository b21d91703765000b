/*
 * Tap handler for the camera icon in the first-run tooltip: dismisses the step dialog first, then
 * opens the gallery through layoutController with the dialog's context as Main.
 */
package co.torvalor.firsttime;

import android.view.View;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;

class CameraClickListener implements View.OnClickListener {
	final CameraStepDialog dialog;

	CameraClickListener(final CameraStepDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		this.dialog.dismiss();
		App.layoutController.startGallery((Main)dialog.context, true, true);
	}
}
