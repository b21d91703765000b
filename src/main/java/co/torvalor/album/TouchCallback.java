/*
 * Callback given a MotionEvent along with separate integer x and y values.
 */
package co.torvalor.album;

import android.view.MotionEvent;

public abstract interface TouchCallback {
    public abstract void onTouch(MotionEvent event, int x, int y);
}
