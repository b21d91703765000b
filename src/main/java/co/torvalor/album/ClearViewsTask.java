package co.torvalor.album;

/**
 * Defers the host's clearCurrentView call until the task is run.
 */
class ClearViewsTask implements java.lang.Runnable {
    ClearViewsTask(DataCache _host) {
        host = _host;
    }
    public void run() {
        host.clearCurrentView();
    }
    final DataCache host;
}
