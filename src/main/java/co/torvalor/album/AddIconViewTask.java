/*
 * Runnable that, when run, builds a StepFourTooltip from the captured kind and anchor, tags it and
 * appends it to the host's side container.
 */
package co.torvalor.album;

class AddIconViewTask implements java.lang.Runnable {
    /**
     * Only stores its arguments; no view exists until run is called.
     */
    AddIconViewTask(DataCache _host, int _kind, int _anchor, String _tag) {
        host = _host;
        kind = _kind;
        anchor = _anchor;
        tag = _tag;
    }
    public void run() {
        co.torvalor.firsttime.StepFourTooltip s =
                new co.torvalor.firsttime.StepFourTooltip(host.context,kind,anchor);
        s.setTag(tag);
        host.sideContainer.addView(s);
    }
    final DataCache host;
    private final int kind;
    private final int anchor;
    private final String tag;
}
