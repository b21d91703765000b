/*
 * Relays a date picker's outcome to the layout controller: dismissing finishes the session with
 * both flags false, and a chosen date becomes the header date with an empty second argument; each
 * path then hides App.layoutController.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.DateCallback;

import com.galdador.android.lifeimage.App;

import java.util.Date;

class DateChangeListener implements DateCallback {

	final LayoutController owner;

	DateChangeListener(LayoutController owner) {
		this.owner = owner;
	}

	@Override
	public void onDismissed() {
		owner.finishSession(false, false);
		App.layoutController.setVisible(false);
	}

	@Override
	public void onDateChosen(Date chosenDate) {
		owner.setHeaderDate(chosenDate, "");
		App.layoutController.setVisible(false);
	}

}
