/*
 * Handler for Main whose two checks are independent, so one message can trigger both: arg1 == 1
 * makes the GL view's background fully transparent (alpha 0), and what == Main.noteRequestCode
 * shares the current item.
 */
package com.galdador.android.lifeimage;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final Main owner;

    MainHandler(Main owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 1) {
			owner.glView.setBackgroundColor(Color.argb(0, 128, 128, 128));
		}

        if (msg.what == Main.noteRequestCode) {
            owner.shareCurrentItem();
        }

        super.handleMessage(msg);
    }
}
