/*
 * Runnable that, when run, creates a PopupDialogOverlay with the host's context, tags it and
 * appends it to the host's side container.
 */
package co.torvalor.album;

class AddToolbarItemTask implements java.lang.Runnable {
    AddToolbarItemTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        co.torvalor.firsttime.PopupDialogOverlay p =
                new co.torvalor.firsttime.PopupDialogOverlay(host.context);
        p.setTag(tag);
        host.sideContainer.addView(p);
    }
    final DataCache host;
    private final String tag;
}
