/*
 * Pairs a photo layout with its position index.
 */
package co.torvalor.display;

public class LayoutSlot {
  int index = -1;
  public PhotoLayout layout = null;
  
  public LayoutSlot(PhotoLayout layout, int index) {
    super();
    this.layout = layout;
    this.index = index;
  }
  
}
