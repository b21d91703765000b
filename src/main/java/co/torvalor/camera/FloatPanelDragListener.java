/*
 * Callbacks for panel drags; the shown callers pass the panel's left and top as coordinates.
 */
package co.torvalor.camera;

public interface FloatPanelDragListener {

    public void onDragStart(float rawX, float rawY);

    public void onDragMove(float rawX, float rawY);

    public void onDragEnd(float rawX, float rawY);
}
