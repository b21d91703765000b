package co.torvalor.album;

class RemoveFromContainerTask implements java.lang.Runnable {
    RemoveFromContainerTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        // A missing tag does nothing; a SearchPanel gets releaseBitmaps before it leaves the list
        // container.
        android.view.View v = host.listContainer.findViewWithTag(tag);
        if (v != null) {
            if (v instanceof co.torvalor.input.SearchPanel)
                ((co.torvalor.input.SearchPanel)v).releaseBitmaps();
            host.listContainer.removeView(v);
        }
    }
    final DataCache host;
    private final String tag;
}
