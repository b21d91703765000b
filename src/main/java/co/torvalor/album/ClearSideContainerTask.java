/*
 * Runnable that empties the host's side container, doing nothing when the container is null or
 * already empty.
 */
package co.torvalor.album;

class ClearSideContainerTask implements java.lang.Runnable {
    ClearSideContainerTask(DataCache _host) {
        host = _host;
    }
    public void run() {
        if (host.sideContainer != null &&
            host.sideContainer.getChildCount() > 0)
            host.sideContainer.removeAllViews();
    }
    final DataCache host;
}
