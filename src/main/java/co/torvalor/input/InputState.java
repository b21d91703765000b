/*
 * Plain mutable holder for an input's flags, texts, hint and selection.
 */
package co.torvalor.input;

public class InputState {

	boolean enabled;
	boolean visible;
	String primaryText;
	String secondaryText;
	String hint;
	boolean active;
	int[] selection;
	boolean pending = false;
}
