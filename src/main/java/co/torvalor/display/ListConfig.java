/*
 * Holds list layout settings with fixed defaults, a pending-item queue and the argument array
 * given to the constructor, kept as passed.
 */
package co.torvalor.display;

import java.util.LinkedList;

public class ListConfig {

  int slotIndex = -1;
  int gap = 100;
  int rowCount = 1;
  int top = 0;
  int left = 0;
  int right = 0;
  int maxHeight = 850;
  float scaleX = 0;
  float scaleY = 0;
  float rotation = -1;
  LinkedList pendingItems = new LinkedList();
  Object[] args = null;
  
  public ListConfig (Object[] args) {
    super();
    this.args = args;
  }
  
}
