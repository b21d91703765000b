/*
 * Runnable that shows a short generic error toast, then refreshes the share dialog's album.
 */
package co.torvalor.album2;

import android.widget.Toast;

class ErrorToastTask implements Runnable {
    final ShareHtmlTask task;

    ErrorToastTask(ShareHtmlTask task) {
	this.task = task;
    }

    public void run() {
	Toast.makeText(task.dialog.context, "Something goes wrong!", 0).show();
	task.dialog.updateAlbum();
    }
}
