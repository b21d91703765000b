package co.torvalor.listener;

/**
 * Called by WindowCallbackWrapper; any exception a listener throws is caught and printed.
 */
public interface OnDetachListener {
    /// called when the watched activity's window has been detached
    public void onActivityDetached(android.app.Activity activity);
}
