/*
 * Sets the layout's swipe lock again once the left-arrow listener's 600 ms delay has passed.
 */
package co.torvalor.slide;

class PrevEnableTask implements Runnable {

  final PrevClickListener listener;

  PrevEnableTask (PrevClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void run () {
    listener.layout.swipeEnabled = true;
  }
}
