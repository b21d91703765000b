/*
 * Runs the left-arrow gesture: pointer 1 goes from 140,400 to 500,20 and pointer 2 goes from
 * 600,401 to 700,500, in a single move step.
 */
package co.torvalor.slide;

class PrevSwipeTask implements Runnable {

  final PrevClickListener listener;

  PrevSwipeTask (PrevClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void run () {
    listener.layout.animateSwipe(140.0F, 400.0F, // 1
                                 500.0F, 20.0F, // 1
                                 600.0F, 401.0F, // 2
                                 700.0F, 500.0F, // 2
                                 1);
  }
}
