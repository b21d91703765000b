/*
 * Holds one package-visible busy flag, false until set.
 */
package co.torvalor.album2;

public class ShareState {
	boolean busy;
}
