/*
 * Clears the panel's search text and empties the shared App.selectedItems list when its view is
 * clicked.
 */
package co.torvalor.input;

import android.view.View;

import com.galdador.android.lifeimage.App;

class ClearClickListener implements  View.OnClickListener {
   final SearchPanel owner;

   ClearClickListener(SearchPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      owner.editText.setText("");
      App.selectedItems.clear();
   }
}
