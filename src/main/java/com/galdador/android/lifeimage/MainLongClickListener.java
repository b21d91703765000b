/*
 * Long-click listener that hands the press to the layout controller; its boolean result tells
 * Android whether the long click was consumed.
 */
package com.galdador.android.lifeimage;

import android.view.View;

class MainLongClickListener implements View.OnLongClickListener {
    final Main owner;

    MainLongClickListener(Main owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        return App.layoutController.onContextView(owner, v);
    }
}
