/*
 * Runnable that rebuilds the Main action bar only while the delete action bar exists and is on
 * screen.
 */
package com.galdador.android.lifeimage;

class ShownCheckTask implements Runnable {
    final Main owner;

    ShownCheckTask(Main owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.deleteActionBarView != null && owner.deleteActionBarView.isShown())
        {
            owner.initActionBar();
        }
    }
}
