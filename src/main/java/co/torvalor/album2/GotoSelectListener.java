/*
 * Receives the album chooser's selection array when OK is pressed.
 */
package co.torvalor.album2;

public interface GotoSelectListener {
	void onSelected(int[] selection);
}
