/*
 * Sets the layout's swipe lock again once the click listener's 600 ms delay has passed.
 */
package co.torvalor.slide;

class NextEnableTask implements Runnable {

  final NextClickListener listener;

  NextEnableTask (NextClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void run () {
    listener.layout.swipeEnabled = true;
  }
}
