/*
 * Runnable that passes a stored rectangle to one view: highlight on placeholder and highlight
 * views, layoutPreview on text overlays, layoutOverlay on headers; any other view is ignored.
 */
package co.torvalor.album;

class HideBoundsTask implements java.lang.Runnable {
    /**
     * The width and height arguments are stored as right and bottom and passed on in those
     * positions, so callers' values go through unchanged.
     */
    HideBoundsTask(DataCache _host, android.view.View v, int x, int y, int width, int height) {
        host = _host;
        view = v;
        left = x;
        top = y;
        right = width;
        bottom = height;
    }
    public void run() {
        // instanceof is false for null, so a null view does nothing; each check is independent and
        // gets the same four values.
        if (view instanceof co.torvalor.placeholder.PlaceholderView) ((co.torvalor.placeholder.PlaceholderView)view).highlight(left, top, right, bottom);
        if (view instanceof co.torvalor.media.TextOverlayView)       ((co.torvalor.media.TextOverlayView)view).layoutPreview(left, top, right, bottom);
        if (view instanceof co.torvalor.header.HeaderView)           ((co.torvalor.header.HeaderView)view).layoutOverlay(left, top, right, bottom);
        if (view instanceof co.torvalor.highlight.HighlightView)     ((co.torvalor.highlight.HighlightView)view).highlight(left, top, right, bottom);
    }
    final DataCache host;
    private final android.view.View view;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
}
