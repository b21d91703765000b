/*
 * Accepts a DatePickerDialog's chosen date and discards it, so picking a date has no effect
 * through this listener.
 */
package co.torvalor.album;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class NoopDateSetListener implements DatePickerDialog.OnDateSetListener {
	final DataCache screen;

	NoopDateSetListener(final DataCache screen) {
		this.screen = screen;
	}

	@Override
	public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
			final int dayOfMonth) {
		// intentional noop
	}
}
