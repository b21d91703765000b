/*
 * Click listener that scrolls the display controller's view back by 10 pixels, lowering its
 * vertical scroll offset.
 */
package com.galdador.android.lifeimage;

import android.view.View;

class ScrollUpClickListener implements View.OnClickListener {
    final Test owner;

    ScrollUpClickListener(Test owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        App.displayController.view.scrollBy(0, -10);
    }
}
