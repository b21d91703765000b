package co.torvalor.album;

/**
 * Defers the host's removeFinishableView for one tag until the task runs.
 */
class ClearTaggedViewTask implements java.lang.Runnable {
    ClearTaggedViewTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        host.removeFinishableView(tag);
    }
    final DataCache host;
    private final String tag;
}
