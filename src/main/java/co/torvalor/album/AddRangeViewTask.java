/*
 * Runnable that, when run, builds a PlaceholderView from the captured kind, zoom, frame and range,
 * tags it and adds it to the host's content container.
 */
package co.torvalor.album;

class AddRangeViewTask implements java.lang.Runnable {
    /**
     * Only captures values; they reach the PlaceholderView constructor unchanged and in this order
     * when run is called.
     */
    AddRangeViewTask(DataCache _host,
                     int  _kind,
                     float _zoom,
                     int  _x,
                     int  _y,
                     int  _w,
                     int  _h,
                     double _range,
                     String _tag) {
        host = _host;
        kind = _kind;
        zoom = _zoom;
        x = _x;
        y = _y;
        width = _w;
        height = _h;
        range = _range;
        tag = _tag;
    }
    public void run() {
        co.torvalor.placeholder.PlaceholderView rn=
                new co.torvalor.placeholder.PlaceholderView(host.context,kind,zoom,x,y,width,height,range);
        rn.setTag(tag);
        // Because it sits in the content container, RemoveFinishableViewTask can later find it by
        // this tag and remove it.
        host.contentContainer.addView(rn);
    }
    final DataCache host;
    private final int kind;
    private final float zoom;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final double range;
    private final String tag;
}
