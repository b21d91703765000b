/*
 * Sets the import dialog's progress text from the "text" entry of each message's data, using an
 * empty string when the entry is absent, and does nothing until the text view exists.
 */
package com.galdador.android.lifeimage;

import android.os.Handler;
import android.os.Message;

class TextUpdateHandler extends Handler {
    final ImportProgressDialog holder;

    TextUpdateHandler(ImportProgressDialog holder) { this.holder = holder; }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (holder.progressText != null) {
            String text = msg.getData().getString("text","");
            holder.progressText.setText(text); 
        }
        
        if (holder.progressText != null) {
            holder.progressText.postInvalidate();            
        }
    }
}
