package co.torvalor.layoutmgr;

import android.os.AsyncTask;

/**
 * Runs advanceToNext off the UI thread. busy is cleared on the UI thread only afterwards, so it
 * stays set for the whole load.
 */
class ImagePathLoadTask extends AsyncTask {
    final AlbumController owner;
    private final String path;

    ImagePathLoadTask(AlbumController cntrol, String target) {
        super();
        owner = cntrol;
        path = target;
    }

    /**
     * Run in background.
     *
     * @param strings Not used.
     * @return Null.
     */
    protected String runInBackground(Integer... strings) {
        owner.advanceToNext(path);
        return null;
    }

    /**
     * On finished.
     *
     * @param onComplete parameter not used.
     */
    protected void onFinished(String onComplete) {
        owner.busy = false;
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object... params) {
        return runInBackground((Integer[]) params);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        onFinished((String) result);
    }
}
