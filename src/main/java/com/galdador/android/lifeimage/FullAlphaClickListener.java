/*
 * Click listener for a Test screen that sets the alpha of the shared MyGLRenderer instance to 1.0
 * on each click.
 */
package com.galdador.android.lifeimage;

import android.view.View;

import co.torvalor.display.MyGLRenderer;

class FullAlphaClickListener implements View.OnClickListener {
    final Test owner;

    FullAlphaClickListener(Test owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MyGLRenderer.instance.setAlpha((float) 1.0);
    }
}
