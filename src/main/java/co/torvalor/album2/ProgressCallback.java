/*
 * Notified when the user presses a progress dialog's cancel button.
 */
package co.torvalor.album2;

public interface ProgressCallback
{
	void onCancel();
}
