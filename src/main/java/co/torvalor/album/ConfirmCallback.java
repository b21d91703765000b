/*
 * Two-outcome callback: the positive listeners call onConfirm, the negative ones onDismiss.
 */
package co.torvalor.album;

public interface ConfirmCallback {
	public void onConfirm();
	public void onDismiss();
}
