package co.torvalor.album;

/**
 * Defers the host's releaseViewState for one tag until the task runs.
 */
class DismissTaggedTask implements java.lang.Runnable {
    DismissTaggedTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        host.releaseViewState(tag);
    }
    final DataCache host;
    private final String tag;
}
