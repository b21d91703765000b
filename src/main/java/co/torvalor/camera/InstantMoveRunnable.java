package co.torvalor.camera;

/**
 * Posted by an instant animateTo: panelLeft and panelTop are already set, so this lays the panel
 * out there and then reveals the images if a callback was given.
 */
class InstantMoveRunnable implements Runnable {

    final FloatPanel panel;

    private final RevealCallback callback;

    InstantMoveRunnable(FloatPanel parent, RevealCallback revealCall) {

        panel = parent;
        callback = revealCall;
    }

    @Override
    public void run() {

        // Clamp and lay out at the new position.
        panel.refreshPosition();

        // A null callback (the restore after a configuration change) reveals nothing.
        if (callback != null) {

            callback.reveal();
        }
    }
}
