/*
 * Message handler for a Test screen; it reads each message's payload as a GestureEvent.
 */
package com.galdador.android.lifeimage;

import android.os.Handler;
import android.os.Message;

import co.torvalor.display.GestureEvent;

class DisplayHandler extends Handler {
    final Test owner;

    DisplayHandler(Test owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        GestureEvent event = null;

        // msg.obj must be null or a GestureEvent; any other object makes this cast throw
        // ClassCastException.
        event = (GestureEvent) msg.obj;

        super.handleMessage(msg);

    }
}
