/*
 * Callback interface with start, stop and cancel notifications, none of which take arguments.
 */
package com.galdador.android.lifeimage;

public interface StateListener {
    public void onStart();

    public void onStop();
    
    public void onCancel();

}
