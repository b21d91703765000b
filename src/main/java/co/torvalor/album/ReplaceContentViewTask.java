package co.torvalor.album;

class ReplaceContentViewTask implements java.lang.Runnable {
    ReplaceContentViewTask(DataCache _host) {
        host = _host;
    }
    public void run() {
        // The host field points at a fresh TimelineView, which then becomes the container's only
        // child.
        host.timelineView = new co.torvalor.timeline.TimelineView(host.context);
        host.timelineContainer.removeAllViews();
        host.timelineContainer.addView(host.timelineView);
    }
    final DataCache host;
}
