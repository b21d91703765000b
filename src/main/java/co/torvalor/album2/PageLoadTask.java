/*
 * Finds the current page's vertical range and loads the exported Share.htm into the dialog's web
 * view, with capture size, page number, margin and range as query values.
 */
package co.torvalor.album2;

import co.torvalor.display.Album;

import com.galdador.android.lifeimage.App;

class PageLoadTask implements Runnable {
    final SharePreviewDialog dialog;

    PageLoadTask(SharePreviewDialog dialog) {
	this.dialog = dialog;
    }

    public void run() {

	Album musicRoot = App.displayController.getAlbum(dialog.layout.getAlbumName());

	double w3 = dialog.captureWidth * 1.0D / musicRoot.getWidth();
	double adjustment = App.layoutController.getPageScale(dialog.layout);

	// Page 0 starts at 0. Each bound is a getItemZoom value divided by the page scale and
	// truncated to int.
	float y1 = dialog.currentPage == 0 ? 0 : (int) (App.layoutController.getItemZoom(dialog.currentPage - 1) / adjustment);
	float y11 = (int) (App.layoutController.getItemZoom(dialog.currentPage) / adjustment);
	// On A1 devices the end is scaled by the capture-to-album width ratio, for example y1=100,
	// y11=500, w3=0.5 gives y2=300.
	float y2 = App.layoutController.isDeviceA1Model() ? (float) ((y11 - y1) * w3 + y1) : y11;
	String url = String.format("file://localhost%s/Albums/%s/" + "Share.htm?width=%d*height=%d*pageno=%d*shownavs=0*"
		+ "TitleHeight=%d*AbsoluteY1=%d*AbsoluteY2=%d", App.lifeImageDir, dialog.layout.getAlbumName(),
		dialog.captureWidth, dialog.captureHeight, dialog.currentPage, dialog.marginHint, (int) y1, (int) y2);
	dialog.webView.loadUrl(url);
    }

}
