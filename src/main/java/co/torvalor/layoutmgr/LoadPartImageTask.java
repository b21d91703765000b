/*
 * Loads an image into the group's main view on a background thread. Then, on the UI thread, it
 * lays the view out at the given edges and shows or hides it.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;
import android.view.View;

import co.torvalor.display.PhotoItem;

class LoadPartImageTask extends AsyncTask {
    final LayoutViewGroup group;
    private final int[] params;
    private final int right;
    private final int left;
    private final int bottom;
    private final int top;
    private final PhotoItem source;
    private final String path;
    private final int mode;
    private final boolean visible;

    /**
     * Edges arrive in the order right, left, bottom, top.
     */
    LoadPartImageTask(LayoutViewGroup grp, PhotoItem photo, String retry,
            int r, int l, int b, int t, int[] p, int m, boolean show) {
        super();
        group = grp;
        source = photo;
        path = retry;
        right = r;
        left = l;
        bottom = b;
        top = t;
        params = p;
        mode = m;
        visible = show;
    }

    /**
     * Load part image.
     * @param intParams the int params
     * @return always null
     */
    protected String loadPartImage(Integer... intParams) {
        // Size comes from the edges: for example, right 300 and left 100 give width 200. mode goes
        // into loadImage's padding argument, and params is the offset pair that the fit may fill.
        group.mainView.loadImage(source, path, right - left, bottom - top, params,
                mode);
        return null;
    }

    /**
     * On part loaded.
     * @param result the background result, not used
     */
    protected void onPartLoaded(String result) {
        // Runs on the UI thread after the load. It passes the show flag and the possibly updated
        // offsets to layoutMainView, then sets visibility to match that flag.
        group.layoutMainView(left, top, right, bottom, visible, params);
        if (visible) {
            group.mainView.setVisibility(View.VISIBLE);
        } else {
            group.mainView.setVisibility(View.INVISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object... params) {
        return loadPartImage((Integer[]) params);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        onPartLoaded((String) result);
    }
}
