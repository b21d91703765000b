/*
 * Runnable that passes a stored rectangle to one view: setFrameRect on placeholder and highlight
 * views, layoutLabel on text overlays, layoutChildren on headers; any other view is ignored.
 */
package co.torvalor.album;

class ShowBoundsTask implements java.lang.Runnable {
    /**
     * The width and height arguments are stored as right and bottom and passed on in those
     * positions, so callers' values go through unchanged.
     */
    ShowBoundsTask(DataCache _host, android.view.View v, int x, int y, int width, int height) {
        host = _host;
        view = v;
        left = x;
        top = y;
        right = width;
        bottom = height;
    }
    public void run() {
        if (view != null) {
            // Each type check is independent, and each matching view gets the same four values.
            if (view instanceof co.torvalor.placeholder.PlaceholderView) ((co.torvalor.placeholder.PlaceholderView)view).setFrameRect(left, top, right, bottom);
            if (view instanceof co.torvalor.media.TextOverlayView) ((co.torvalor.media.TextOverlayView)view).layoutLabel(left, top, right, bottom);
            if (view instanceof co.torvalor.header.HeaderView) ((co.torvalor.header.HeaderView)view).layoutChildren(left, top, right, bottom);
            if (view instanceof co.torvalor.highlight.HighlightView) ((co.torvalor.highlight.HighlightView)view).setFrameRect(left, top, right, bottom);
        }
    }
    final DataCache host;
    private final android.view.View view;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
}
