/*
 * Runnable that, when run, creates a BackdropView with the host's context, tags it and appends it
 * to the host's side container.
 */
package co.torvalor.album;

class AddCheckViewTask implements java.lang.Runnable {
    AddCheckViewTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        co.torvalor.firsttime.BackdropView b =
                new co.torvalor.firsttime.BackdropView(host.context);
        b.setTag(tag);
        host.sideContainer.addView(b);
    }
    final DataCache host;
    private final String tag;
}
