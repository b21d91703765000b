/*
 * Watches the search field: a newline from the Enter key is stripped and starts runSearch, and
 * text size and hint icon follow whether the field is empty.
 */
package co.torvalor.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;

class SearchTextWatcher implements  TextWatcher {
   final SearchPanel owner;

   SearchTextWatcher(SearchPanel owner) {
      this.owner = owner;
   }

   @Override
   public void afterTextChanged(Editable arg0) {
      String temp = arg0.toString();
      // Enter key: strip the newline and run the search
      if (temp.contains("\n")) {
         owner.hideKeyboard();
         // setText re-enters afterTextChanged with the newline gone, so that nested call only
         // updates size and icon.
         owner.editText.setText(temp.replace("\n", ""));
         // Place the cursor at the end of the stripped text.
         owner.editText.setSelection(owner.editText.getText().length());
         owner.runSearch();
      }
      // Empty field: 18 dip text with the hint icon shown; otherwise 22 dip with the icon hidden.
      if (arg0.toString().isEmpty()) {
         owner.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
         owner.hintIcon.setVisibility(View.VISIBLE);
      } else {
         owner.hintIcon.setVisibility(View.GONE);
         owner.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
      }
   }

   @Override
   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                 int arg3) {
      if (arg0.toString().contains("\n"))
         return;
   }

   @Override
   public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

   }
}
