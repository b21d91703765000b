/*
 * Click listener that closes the given popup holder; PopupViewHolder attaches it to its blank
 * share row.
 */
package com.galdador.android.lifeimage;

import android.view.View;

class PopupItemClickListener implements View.OnClickListener {
  final PopupViewHolder holder;

  PopupItemClickListener(PopupViewHolder holder) {
    this.holder = holder;
  }

  @Override
    public void onClick(View v) {
    holder.dismiss();
  }
  
}
