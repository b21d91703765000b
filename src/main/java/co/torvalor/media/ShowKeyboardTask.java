/*
 * Run after a delay, it focuses the overlay's edit field, puts the cursor at the end and forces
 * the soft keyboard open.
 */
package co.torvalor.media;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    final TextOverlayView editor;

    ShowKeyboardTask(TextOverlayView editor) {
	this.editor = editor;
    }

    public void run() {
	// Checks the state again, because the overlay may have changed mode or left the screen during
	// the delay.
	if (editor.mode == TextOverlayView.MODE_EDIT && editor.editText != null && editor.isShown()
		&& editor.isEnabled()) {
	    editor.editText.requestFocus();
	    editor.editText.setSelection(editor.text.length());
	    InputMethodManager imm = (InputMethodManager) editor.editText.getContext().getSystemService(
		    Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(editor.editText, InputMethodManager.SHOW_FORCED);
	}
    }
}
