package co.torvalor.album2;

import co.torvalor.display.DisplayAlbum;

import com.galdador.android.lifeimage.App;

class PageLoadTask implements Runnable {
    final SharePreviewDialog dialog;

    PageLoadTask(SharePreviewDialog dialog) {
	this.dialog = dialog;
    }

    public void run() {

	DisplayAlbum musicRoot = App.displayController.getAlbum(dialog.album.applyGlobalSize());

	double w3 = dialog.width * 1.0D / musicRoot.getWidth();
	double adjustment = App.layoutController.checkReady(dialog.album);

	// Page bounds are item zooms divided by the adjustment, truncated to int; page 0 always starts
	// at 0.
	float y1 = dialog.pageIndex == 0 ? 0 : (int) (App.layoutController.getItemZoom(dialog.pageIndex - 1) / adjustment);
	float y11 = (int) (App.layoutController.getItemZoom(dialog.pageIndex) / adjustment);
	// On that model the bottom is scaled by dialog width over album width, e.g. y1=100, y11=300,
	// w3=0.5 gives 200.
	float y2 = App.layoutController.isDeviceA1Model() ? (float) ((y11 - y1) * w3 + y1) : y11;
	// Query parameters are joined with '*', not '&'.
	String url = String.format("file://localhost%s/Albums/%s/" + "Share.htm?width=%d*height=%d*pageno=%d*shownavs=0*"
		+ "TitleHeight=%d*AbsoluteY1=%d*AbsoluteY2=%d", App.lifeImageDir, dialog.album.applyGlobalSize(),
		dialog.width, dialog.height, dialog.pageIndex, dialog.titleHeight, (int) y1, (int) y2);
	dialog.webView.loadUrl(url);
    }

}
