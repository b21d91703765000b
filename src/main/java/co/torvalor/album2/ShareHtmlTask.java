package co.torvalor.album2;

import com.galdador.android.lifeimage.App;

class ShareHtmlTask implements Runnable {
    final SharePreviewDialog dialog;

    ShareHtmlTask(SharePreviewDialog dialog) {
	this.dialog = dialog;
    }

    public void run() {

	dialog.postProgress(3);

	// Progress moves 3, 8, 40 and then 100. The export uses getAlbumName() as the album name
	// and writes "Share.htm".
	dialog.layout.applyTitles();

	dialog.postProgress(8);

	App.displayController.loadPhotoFile(dialog.layout.getAlbumName(), "Share.htm");

	dialog.postProgress(40);

	// On failure the toast is posted through dialog.handler, and it is skipped when the dialog was
	// cancelled.
	if (dialog.captureAll()) {
	    dialog.postProgress(100);
	} else {
	    //Show Error Info
	    if (dialog.cancelled == false) {
		dialog.handler.post(new ErrorToastTask(this));
	    }
	}

    }
}
