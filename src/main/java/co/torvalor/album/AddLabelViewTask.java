/*
 * Runnable that, when run, builds a StepFiveTooltip from the captured kind and anchor, tags it and
 * appends it to the host's side container.
 */
package co.torvalor.album;

class AddLabelViewTask implements java.lang.Runnable {
    /**
     * Only stores its arguments; no view exists until run is called.
     */
    AddLabelViewTask(DataCache _host, int _kind, int _anchor, String _tag) {
        host = _host;
        kind = _kind;
        anchor = _anchor;
        tag = _tag;
    }
    public void run() {
        co.torvalor.firsttime.StepFiveTooltip s =
                new co.torvalor.firsttime.StepFiveTooltip(host.context,kind,anchor);
        s.setTag(tag);
        host.sideContainer.addView(s);
    }
    final DataCache host;
    private final int kind;
    private final int anchor;
    private final String tag;
}
