/*
 * On a tap in the search field, hides the results scroll view and sets the field's text size back
 * to 18 dip.
 */
package co.torvalor.input;

import android.util.TypedValue;
import android.view.View;

class SearchClickListener implements  View.OnClickListener {
   final SearchPanel owner;

   SearchClickListener(SearchPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      owner.scrollView.setVisibility(View.GONE);
      owner.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
   }
}
