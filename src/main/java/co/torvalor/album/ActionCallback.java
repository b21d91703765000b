/*
 * Callback whose onConfirm runs when ActionPositiveListener's dialog button is clicked.
 */
package co.torvalor.album;

public interface ActionCallback {
	public void onConfirm();
}
