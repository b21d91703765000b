/*
 * Runnable that, for one tag, calls the host's clearViewState and then removeFinishableView, in
 * that order.
 */
package co.torvalor.album;

class ResetTaggedViewTask implements java.lang.Runnable {
    ResetTaggedViewTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        host.clearViewState(tag);
        host.removeFinishableView(tag);
    }
    final DataCache host;
    private final String tag;
}
