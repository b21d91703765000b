/*
 * Handles the right arrow. It queues a synthetic swipe on App.backgroundService only while
 * swipeEnabled is set, and clears the flag so that clicks within the next 600 ms queue nothing.
 */
package co.torvalor.slide;

import android.view.View;

import com.galdador.android.lifeimage.App;

class NextClickListener implements View.OnClickListener {

  final SlideLayout layout;

  NextClickListener (SlideLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onClick (View view) {
    if (layout.swipeEnabled) {
      layout.swipeEnabled = false;
      App.backgroundService.enqueue(new NextSwipeTask(this));
    }
    // This is posted on every click. A click at 0 ms and another at 300 ms both post a re-enable,
    // and the first of these sets the flag again at 600 ms.
    layout.handler.postDelayed(new NextEnableTask(this), 600);
  }
}
