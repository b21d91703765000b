/*
 * Kinds of gesture a GestureEvent can report; GestureGLSurfaceView posts only Fling.
 */
package co.torvalor.display;

public enum GestureType{
	SingleTap,
	DoubleTap,
	LongPress,
	Fling
}
