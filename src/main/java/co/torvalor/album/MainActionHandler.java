/*
 * Panel listener for the main screen: while the camera is not open, a tap or long press runs the
 * same layoutController sequence of notifyRefresh, redoAction and resetState, then starts the
 * gallery from the screen's Main context. The two differ only in startGallery's second argument.
 */
package co.torvalor.album;

import android.view.View;

import co.torvalor.camera.PanelClickListener;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;

class MainActionHandler implements PanelClickListener {
	final DataCache screen;

	MainActionHandler(final DataCache screen) {
		this.screen = screen;
	}

	@Override
	public void onPanelClick(final View v) {
		// When the camera is open both kinds of click are ignored.
		if (!App.layoutController.isCameraOpen()) {
			App.layoutController.notifyRefresh();
			App.layoutController.redoAction();
			App.layoutController.resetState();
			// false here and true for the long press; the context must be a Main activity for the
			// cast.
			App.layoutController.startGallery((Main)screen.context, false, true);
		}
	}

	@Override
	public void onPanelLongClick(final View v) {
		if (!App.layoutController.isCameraOpen()) {
			App.layoutController.notifyRefresh();
			App.layoutController.redoAction();
			App.layoutController.resetState();
			App.layoutController.startGallery((Main)screen.context, true, true);
		}
	}
}
