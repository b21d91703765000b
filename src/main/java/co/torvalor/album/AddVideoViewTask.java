/*
 * Defers creating a video preview in the host's content container: the constructor only captures
 * values, and run builds the view with the host's context.
 */
package co.torvalor.album;

/**
 * Builds a VideoPreview from the captured uri, frame, ratio, callback and msec, then adds it to
 * the content container.
 */
class AddVideoViewTask implements java.lang.Runnable {
    AddVideoViewTask(DataCache _host,
                     String _uri,
                     int _x,
                     int _y,
                     int _w,
                     int _h,
                     double _ratio,
                     co.torvalor.video.PreviewCallback _callback,
                     int _msec,
                     String _label) {
        host = _host;
        uri = _uri;
        x = _x;
        y = _y;
        width = _w;
        height = _h;
        ratio = _ratio;
        callback = _callback;
        msec = _msec;
        label = _label;
    }
    public void run() {
        co.torvalor.video.VideoPreview v = new co.torvalor.video.VideoPreview(
                host.context,uri,x,y,width,height,ratio,callback,msec);
        // The view is tagged with label rather than uri, so tag lookups such as
        // RemoveFinishableViewTask's must pass the label.
        v.setTag(label);
        // In the content container, RemoveFinishableViewTask can find it by tag; it releases
        // resources only for camera and search views, so this view is simply removed.
        host.contentContainer.addView(v);
    }

    final DataCache host;
    private final String uri;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final double ratio;
    private final co.torvalor.video.PreviewCallback callback;
    private final int msec;
    private final String label;
}
