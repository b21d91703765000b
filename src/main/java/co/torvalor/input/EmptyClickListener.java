/*
 * Click handler with an empty body, which SearchPanel attaches to its rightIn layout.
 */
package co.torvalor.input;

import android.view.View;

class EmptyClickListener implements  View.OnClickListener {
   final SearchPanel owner;

   EmptyClickListener(SearchPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
   }
}
