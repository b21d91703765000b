/*
 * Click listener for a Test screen that scrolls the display controller's view by 10 pixels,
 * raising its vertical scroll offset.
 */
package com.galdador.android.lifeimage;

import android.view.View;

class ScrollDownClickListener implements View.OnClickListener {
    final Test owner;

    ScrollDownClickListener(Test owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        App.displayController.view.scrollBy(0, 10);        
    }
}
