/*
 * Callback for an item change in an album, carrying an operation code and range.
 */
package co.torvalor.display;

public interface LayoutListener {
  void onItemChanged(String albumName, int op, int startIndex, Object holder, float first, float second, boolean updatePageSize);
}
