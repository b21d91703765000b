/*
 * Imports a list of entries into an album page on a background thread and then finalises the
 * import. It coordinates with ImageTransitionCallback through LayoutController's scrollToImported,
 * cancelled and stopRequested flags. onPreExecute resets those flags on the UI thread before the
 * background import starts.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;

import java.util.LinkedList;

class LoadLayoutTask extends AsyncTask {
    final LayoutController owner;
    private final AlbumPageLayout item;
    private final LinkedList list;

    LoadLayoutTask(LayoutController ctrl, AlbumPageLayout page, LinkedList entries) {
        super();
        owner = ctrl;
        item = page;
        list = entries;
    }

    /**
     * Load layout.
     * @param intParams the int params
     * @return always null
     */
    protected String loadLayout(Integer... intParams) {
        // Runs off the UI thread and passes the controller's progress dialog to importFiles.
        owner.importFiles(item, list, owner.progressDialog);
        return null;
    }

    /**
     * On load finished.
     * @param result the background result, not used
     */
    protected void onLoadFinished(String result) {
        // scrollToImported is false while a transition has started but not stopped, and finalising
        // is then left to onStop. Setting cancelled afterwards tells that later onStop to
        // finalise.
        if (owner.scrollToImported) {
            owner.finishAlbumImport(item, true);
        }
        owner.cancelled = true;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        owner.scrollToImported = true;
        owner.cancelled = false;
        owner.stopRequested = false;
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object... params) {
        return loadLayout((Integer[]) params);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        onLoadFinished((String) result);
    }

}
