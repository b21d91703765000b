package co.torvalor.album2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Captures each share page once the WebView has finished loading it.
 */
class ShareWebViewClient extends WebViewClient {

    final SharePreviewDialog dialog;

    ShareWebViewClient(SharePreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // captureAll waits on waitLock until CaptureRunnable notifies it.
        dialog.handler.post(new CaptureRunnable(this));
    }
}
