/*
 * Runnable that, when run, sets the Main screen's clickReady flag to true.
 */
package com.galdador.android.lifeimage;

class EnableFlagTask implements Runnable {
    final Main owner;

    EnableFlagTask(Main owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.clickReady = true;
    }
}
