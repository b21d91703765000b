/*
 * Hides the keyboard, then selects the result whose index refreshResults stored as the tapped
 * row's string tag.
 */
package co.torvalor.input;

import android.view.View;

class ResultClickListener implements  View.OnClickListener {
   final SearchPanel owner;

   ResultClickListener(SearchPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      owner.hideKeyboard();
      owner.selectItem(Integer.parseInt((String) v.getTag()));
   }
}
