/*
 * Runnable that prepares the panel's text field: when App.selectedItems is empty it focuses the
 * field, sets the search action and forces the keyboard; otherwise it shows the first item and
 * builds results from the items.
 */
package co.torvalor.input;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.galdador.android.lifeimage.App;

import java.util.ArrayList;

class FocusInputTask implements Runnable {
	final SearchPanel panel;

	FocusInputTask(SearchPanel searchView) {
		panel = searchView;
	}

	@Override
	public void run() {
        if (panel.editText != null) {
			if (App.selectedItems.size() == 0) {
				panel.editText.requestFocus();
	            panel.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	            ((InputMethodManager) panel.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(panel.editText, InputMethodManager.SHOW_FORCED);
			} else {
				panel.editText.setText((CharSequence) App.selectedItems.get(0));
				// The clone gives buildResults a shallow copy, so later adds or removals on the
				// shared list don't change it.
				ArrayList<String> itemCopy = (ArrayList<String>)App.selectedItems.clone();
	            panel.buildResults(itemCopy);
			}
        }		
	}
}
