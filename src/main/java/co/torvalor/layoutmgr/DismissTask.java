/*
 * Acts on the owner of its InitStorageTask: ensures the default, scrolls to the origin, refreshes
 * the titles, dismisses the progress dialog if one exists and clears the layout date.
 */
package co.torvalor.layoutmgr;

import java.util.Date;

class DismissTask
implements Runnable {
    final InitStorageTask owner;

    DismissTask(InitStorageTask initStorageTask) {
        this.owner = initStorageTask;
    }

    @Override
    public void run() {
        this.owner.owner.ensureDefault();
        this.owner.owner.layout.scrollToLocation(0, 0, true, true, 0);
        this.owner.owner.layout.updateTitles(true);
        if (this.owner.owner.progressDialog != null) {
            this.owner.owner.progressDialog.dismiss();
        }
        this.owner.owner.layout.setDate((Date) null);
    }
}
