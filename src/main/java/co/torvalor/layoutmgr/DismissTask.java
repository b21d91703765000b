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
        // Finishes initialisation first, then reloads and retitles, closes the dialog only if one
        // exists, and finally clears the date.
        this.owner.owner.finishInit();
        this.owner.owner.host.reload(0, 0, true, true, 0);
        this.owner.owner.host.updateTitle();
        if (this.owner.owner.host.dialog != null) {
            this.owner.owner.host.dialog.dismiss();
        }
        this.owner.owner.host.setDate((Date) null);
    }
}
