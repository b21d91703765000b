/*
 * Runnable that shows a toast with the stored text and duration, using the controller's context,
 * when a handler runs it.
 */
package co.torvalor.layoutmgr;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final LayoutController owner;
    private final String text;
    private final int duration;

    ToastRunnable(LayoutController ctrl, String msg, int dur) {
        owner = ctrl;
        text = msg;
        duration = dur;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        Toast.makeText(owner.context, text, duration).show();
    }
}
