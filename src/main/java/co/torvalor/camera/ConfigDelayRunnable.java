package co.torvalor.camera;

/**
 * Runs 200 ms after the first configuration change: layout requests and long presses are allowed
 * again, and both images, hidden by onConfigurationChanged, are shown.
 */
class ConfigDelayRunnable implements Runnable {

    final FloatPanel panel;

    ConfigDelayRunnable(FloatPanel parent) {

        panel = parent;
    }

    @Override
    public void run() {

        panel.firstLayout = true;

        // Undo the hide in onConfigurationChanged.
        panel.revealCallback.reveal();
    }
}
