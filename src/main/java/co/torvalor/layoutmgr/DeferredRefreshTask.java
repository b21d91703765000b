/*
 * Shows the controller's progress indicator when run; ImportCallback posts it 288 ms after an
 * import result is applied.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class DeferredRefreshTask
implements Runnable {
    final ImportCallback owner;

    DeferredRefreshTask(ImportCallback importCallback) {
        this.owner = importCallback;
    }

    @Override
    public void run() {
        App.layoutController.showProgress();
    }
}
