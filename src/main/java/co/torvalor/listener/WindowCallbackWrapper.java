/*
 * Installs itself as an activity window's callback and forwards every callback to the one it
 * replaced, so it can notice when the window detaches. On onDetachedFromWindow it forwards first,
 * notifies each registered OnDetachListener with the activity, then detaches, putting the earlier
 * callback back, or null for a destroyed activity, and clearing its own state. The static attach
 * reuses the wrapper recorded for an activity in a shared weak map while that wrapper is still
 * reachable, otherwise creates one, and adds the listener. Map access locks the map, and listener
 * access locks the list.
 */
package co.torvalor.listener;

public class WindowCallbackWrapper implements android.view.Window.Callback
{
    /// installs this wrapper as the window callback, keeping the previous one to forward to
    public WindowCallbackWrapper(android.app.Activity host) {
        // With no window, nothing is installed and activity and wrapped stay null, so every
        // forwarding method returns its default and detach only touches the map and the listeners.
        android.view.Window window = host.getWindow();
        if (window != null) {
            activity = host;
            // The previous callback is kept before being replaced so that events can be forwarded
            // to it and detach can restore it.
            wrapped = window.getCallback();
            window.setCallback(this);
        }
    }

    /// the default policy for events is to pass them on to the wrapped callback
    /// after trapping events we are interested in
    @Override public boolean dispatchGenericMotionEvent(android.view.MotionEvent event) {
        // With no wrapped callback, because there was no window or detach has already run, the
        // event is reported as unhandled.
        return wrapped != null ? wrapped.dispatchGenericMotionEvent(event) : false;
    }
    @Override public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        return wrapped != null ? wrapped.dispatchKeyEvent(event) : false;
    }
    @Override public boolean dispatchKeyShortcutEvent(android.view.KeyEvent event) {
        return wrapped != null ? wrapped.dispatchKeyShortcutEvent(event) : false;
    }
    @Override public boolean dispatchPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) {
        return wrapped != null ? wrapped.dispatchPopulateAccessibilityEvent(event) : false;
    }
    @Override public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        return wrapped != null ? wrapped.dispatchTouchEvent(event) : false;
    }
    @Override public boolean dispatchTrackballEvent(android.view.MotionEvent event) {
        return wrapped != null ? wrapped.dispatchTrackballEvent(event) : false;
    }
    /**
     * Runs detach when the garbage collector reclaims the wrapper; attach holds it only through a
     * weak reference, while the window keeps it as its callback until detach replaces it.
     */
    @Override public void finalize() {
        detach();
    }
    @Override public void onActionModeFinished(android.view.ActionMode mode) {
        if (wrapped != null) wrapped.onActionModeFinished(mode);
    }
    @Override public void onActionModeStarted(android.view.ActionMode mode) {
        if (wrapped != null) wrapped.onActionModeStarted(mode);
    }
    @Override public void onAttachedToWindow() {
        if (wrapped != null) wrapped.onAttachedToWindow();
    }
    @Override public void onContentChanged() {
        if (wrapped != null) wrapped.onContentChanged();
    }
    @Override public boolean onCreatePanelMenu(int featureId, android.view.Menu menu) {
        return wrapped != null ? wrapped.onCreatePanelMenu(featureId,menu) : false;
    }
    @Override public android.view.View onCreatePanelView(int featureId) {
        // Without a wrapped callback no panel view is supplied.
        return wrapped != null ? wrapped.onCreatePanelView(featureId) : null;
    }
    @Override public void onDetachedFromWindow() {
        // intercept this one to fire our detach listeners
        if (wrapped != null) wrapped.onDetachedFromWindow();
        // Listeners run after the wrapped callback and under the list's lock; a listener that
        // throws is printed and the remaining listeners still run.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i)
                try { listeners.get(i).onActivityDetached(activity); } catch (Throwable e) { e.printStackTrace(); }
        }
        // detach sets listeners to null, so listeners are notified only for the first detach.
        detach();
    }
    @Override public boolean onMenuItemSelected(int featureId,android.view.MenuItem item) {
        return wrapped != null ? wrapped.onMenuItemSelected(featureId,item) : false;
    }
    @Override public boolean onMenuOpened(int featureId, android.view.Menu menu) {
        return wrapped != null ? wrapped.onMenuOpened(featureId,menu) : false;
    }
    @Override public void onPanelClosed(int featureId, android.view.Menu menu) {
        if (wrapped != null) wrapped.onPanelClosed(featureId,menu);
    }
    @Override public boolean onPreparePanel(int featureId, android.view.View v, android.view.Menu menu) {
        return wrapped != null ? wrapped.onPreparePanel(featureId,v,menu) : false;
    }
    @Override public boolean onSearchRequested() {
        return wrapped != null ? wrapped.onSearchRequested() : false;
    }
    @Override public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams attrs) {
        if (wrapped != null) wrapped.onWindowAttributesChanged(attrs);
    }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        if (wrapped != null) wrapped.onWindowFocusChanged(hasFocus);
    }
    @Override public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
        return wrapped != null ? wrapped.onWindowStartingActionMode(callback) : null;
    }
    @Override public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
        return wrapped != null ? wrapped.onWindowStartingActionMode(callback, type) : null;
    }
    @Override public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
        return wrapped != null ? wrapped.onSearchRequested(searchEvent) : false;
    }

    /// call this to remove the added callback from the hosts window
    /// it need not be called manually as it is called upon finalize and when the activity is
    /// detached
    public void detach() {
        try {
            if (activity != null) {
                android.view.Window window = activity.getWindow();
                // The earlier callback is restored only when it exists and the activity is not
                // destroyed; otherwise the window's callback becomes null. Either way this wrapper
                // stops receiving callbacks.
                if (wrapped != null && !ActivityChecks.isDestroyed(activity))
                    window.setCallback(wrapped);
                else
                    window.setCallback(null);
            }
            // Removing the map entry lets a later attach on the same activity build a new wrapper.
            synchronized (callbacks) {
                callbacks.remove(activity);
            }
            synchronized (listeners) {
                listeners.clear();
            }
            activity = null;
            wrapped = null;
            listeners = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //// get/set
    /// registers a listener to be notified once the window is detached
    public void addDetachListener(OnDetachListener listener) {
        synchronized (listeners) {
            // contains uses equals, so adding a listener twice notifies it only once. This needs
            // listeners to be non-null, which holds only until detach.
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    //// static
    /// associates a wrapper with the activity's window and registers the listener on it
    public static void attach(android.app.Activity activity, OnDetachListener listener) {
        // A null or destroyed activity is skipped, so no wrapper is created and the listener is
        // not registered.
        if (activity != null &&
            !ActivityChecks.isDestroyed(activity)) {
            WindowCallbackWrapper wrapper = null;
            synchronized (callbacks) {
                // The map holds the activity weakly and the wrapper through a WeakReference, so
                // the map keeps neither alive. A cleared reference leads to a new wrapper.
                java.lang.ref.WeakReference< WindowCallbackWrapper > ref = callbacks.get(activity);
                wrapper = ref != null ? ref.get() : null;
                if (wrapper == null) {
                    // The constructor installs the new wrapper as the window's callback; with no
                    // window it installs nothing but is still recorded.
                    wrapper = new WindowCallbackWrapper(activity);
                    callbacks.put(activity,new java.lang.ref.WeakReference< WindowCallbackWrapper >(wrapper));
                }
                // Lookup, creation and registration all happen under the map's lock, so concurrent
                // attach calls on one activity share one wrapper.
                wrapper.addDetachListener(listener);
            }
        }
    }

    //// fields
    private android.app.Activity activity = null;
    /**
     * The callback that was in place before this wrapper; null if the window had none, or after
     * detach.
     */
    private android.view.Window.Callback wrapped = null;
    /**
     * Guarded by its own monitor, and set to null by detach.
     */
    private java.util.LinkedList< OnDetachListener > listeners =
            new java.util.LinkedList< OnDetachListener >();

    //// statics
    private static java.util.WeakHashMap
        < android.app.Activity, java.lang.ref.WeakReference< WindowCallbackWrapper > > callbacks = new java.util.WeakHashMap
        < android.app.Activity, java.lang.ref.WeakReference< WindowCallbackWrapper > > ();
}
