/*
 * Marker interface with no methods, stored by TextOverlayView as its listener.
 */
package co.torvalor.media;

public interface TextEditListener {
}
