/*
 * Callbacks for plain and long taps on the floating panel's images.
 */
package co.torvalor.camera;

import android.view.View;

public interface PanelClickListener {

    public void onPanelClick(View view);

    public void onPanelLongClick(View view);
}
