package co.torvalor.highlight;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the caption field, puts the cursor at its end and forces the soft keyboard open, while
 * the editor is still shown and enabled.
 */
class ShowKeyboardTask implements Runnable {
	final HighlightView editor;

	ShowKeyboardTask(HighlightView editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		if (editor.editText != null && editor.isShown() && editor.isEnabled()) {
			editor.editText.requestFocus();
			editor.editText.setSelection(editor.editText.getText().length());
			InputMethodManager imm = (InputMethodManager) editor.editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editor.editText, InputMethodManager.SHOW_FORCED);
		}
	}
}
