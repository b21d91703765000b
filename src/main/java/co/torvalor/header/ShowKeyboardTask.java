/*
 * Runnable that HeaderView posts 500 ms after attach; when the header is in header mode, inflated,
 * shown and enabled, it focuses the title, puts the cursor at the length of the constructor's
 * titleText and forces the soft keyboard open.
 */
package co.torvalor.header;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

	class ShowKeyboardTask implements Runnable {
		final HeaderView header;

		ShowKeyboardTask(HeaderView header) {
			this.header = header;
		}

		@Override
		public void run() {

			if (header.mode == HeaderView.HEADER_MODE && (header.titleEdit != null)
					&& (header.isShown()) && (header.isEnabled())) {
				header.titleEdit.requestFocus();
				if (header.titleText != null) {
					header.titleEdit.setSelection(header.titleText.length());
				}
				InputMethodManager imm = (InputMethodManager) header.titleEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(header.titleEdit,
						InputMethodManager.SHOW_FORCED);

			}

		}
	}
