/*
 * Captures one page for the share dialog, then wakes the thread waiting on waitLock whether or not
 * a capture happened, so it never sits out the full timeout.
 */
package co.torvalor.album2;

class CaptureRunnable implements Runnable {

    final ShareWebViewClient owner;

    CaptureRunnable(ShareWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.dialog.currentPage >= 0 && !owner.dialog.cancelled)
            owner.dialog.captureImage();

        synchronized (owner.dialog.waitLock) {

            owner.dialog.waitLock.notify();
        }
    }
}
