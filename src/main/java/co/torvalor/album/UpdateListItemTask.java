package co.torvalor.album;

class UpdateListItemTask implements java.lang.Runnable {
    UpdateListItemTask(DataCache _host, android.view.View _v, java.util.ArrayList _items) {
        host = _host;
        view = _v;
        items = _items;
    }
    public void run() {
        // Any view other than a SearchPanel is ignored, so the items are then dropped.
        if (view instanceof co.torvalor.input.SearchPanel)
            ((co.torvalor.input.SearchPanel)view).buildResults(items);
    }
    final DataCache host;
    private final android.view.View view;
    private final java.util.ArrayList items;
}
