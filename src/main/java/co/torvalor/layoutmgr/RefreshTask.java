/*
 * Shows the controller's progress indicator when run; LayoutInserter.addPage posts it 288 ms
 * later.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class RefreshTask
implements Runnable {
    final LayoutInserter owner;

    RefreshTask(LayoutInserter layoutInserter) {
        this.owner = layoutInserter;
    }

    @Override
    public void run() {
        App.layoutController.showProgress();
    }
}
