/*
 * Updates the owning ProgressDialog's text on the handler's thread: the message "Saving " with
 * arg1 42 becomes "Saving 42%".
 */
package com.galdador.android.lifeimage;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final ProgressDialog dialog;

    ProgressHandler(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        StringBuffer sb = new StringBuffer();
        String value = Integer.toString(msg.arg1);
        sb.append(value);
        String showContent = sb.append("%").toString();
        // messageView is set only in the dialog's onCreate.
        dialog.messageView.setText(dialog.message + showContent);
        dialog.messageView.postInvalidate();
    }
}
