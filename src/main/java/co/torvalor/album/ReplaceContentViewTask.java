/*
 * Runnable that creates a fresh TimelineView, stores it as the host's timeline and makes it the
 * bottom bar's only child.
 */
package co.torvalor.album;

class ReplaceContentViewTask implements java.lang.Runnable {
    ReplaceContentViewTask(DataCache _host) {
        host = _host;
    }
    public void run() {
        host.timeline = new co.torvalor.timeline.TimelineView(host.context);
        host.bottomBar.removeAllViews();
        host.bottomBar.addView(host.timeline);
    }
    final DataCache host;
}
