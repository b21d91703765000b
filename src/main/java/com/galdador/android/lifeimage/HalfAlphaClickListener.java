/*
 * Click listener for a Test screen that sets the alpha of the shared MyGLRenderer instance to 0.5
 * on each click.
 */
package com.galdador.android.lifeimage;

import android.view.View;

import co.torvalor.display.MyGLRenderer;

class HalfAlphaClickListener implements View.OnClickListener {
    final Test owner;

    HalfAlphaClickListener(Test owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MyGLRenderer.instance.setAlpha((float) 0.5);
    }
}
