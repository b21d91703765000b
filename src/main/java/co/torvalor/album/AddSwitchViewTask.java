/*
 * Runnable that, when run, creates an OverlayDialogHost with the host's context, tags it and
 * appends it to the host's side container.
 */
package co.torvalor.album;

class AddSwitchViewTask implements java.lang.Runnable {
    AddSwitchViewTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        co.torvalor.firsttime.OverlayDialogHost h =
                new co.torvalor.firsttime.OverlayDialogHost(host.context);
        h.setTag(tag);
        host.sideContainer.addView(h);
    }
    final DataCache host;
    private final String tag;
}
