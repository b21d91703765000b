package co.torvalor.album;

/**
 * Adds a tagged SearchPanel to the host's list container when run; removal finds it by the tag.
 */
class AddListItemTask implements java.lang.Runnable {
    AddListItemTask(DataCache _host, int _bw, String _tag) {
        host = _host;
        border_width = _bw;
        tag = _tag;
    }
    public void run() {
        co.torvalor.input.SearchPanel search = new co.torvalor.input.SearchPanel(host.context, border_width);
        search.setTag(tag);
        host.listContainer.addView(search);
    }
    final DataCache host;
    private final int border_width;
    private final String tag;
}
