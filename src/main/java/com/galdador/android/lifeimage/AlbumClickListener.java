/*
 * Click listener owned by a Test screen; each click builds a two-slot array pairing the album
 * directory "Album1" with the name "Layout".
 */
package com.galdador.android.lifeimage;

import android.view.View;

class AlbumClickListener implements View.OnClickListener {
    final Test owner;

    AlbumClickListener(Test owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String albumDir = "Album1";
        String txtFileName = "Layout";
        
        Object objs[] = new Object[2];
        objs[0] = albumDir;
        objs[1] = txtFileName;
    }
}
