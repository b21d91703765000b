package co.torvalor.album;

/**
 * Defers the host's dismissTaggedView for one tag until the task runs.
 */
class DismissTaggedTask implements java.lang.Runnable {
    DismissTaggedTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        host.dismissTaggedView(tag);
    }
    final DataCache host;
    private final String tag;
}
