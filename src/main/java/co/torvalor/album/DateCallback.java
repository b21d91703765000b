/*
 * Callback taking a chosen Date, or told of dismissal without one.
 */
package co.torvalor.album;

import java.util.Date;

public interface DateCallback {
	public void onDateChosen(final Date date);
	public void onDismissed();
}
