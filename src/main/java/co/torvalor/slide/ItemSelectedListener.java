/*
 * Keeps the gallery screen in step with the selection: it shows the item's caption, hides any
 * arrow that would step past either end, and passes the new position to the adapter's
 * recycleNeighbors.
 */
package co.torvalor.slide;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

  final SlideLayout layout;
  private final ArrayList captions;

  ItemSelectedListener (SlideLayout layout, ArrayList captions) {
    this.layout = layout;
    this.captions = captions;
  }

  @Override
  public void onItemSelected (AdapterView parent, View v, int position, long id) {
    // With no caption list, or a null entry, the previous caption stays on screen.
    if (captions != null) {
      if ((captions.get(position) != null)) {
        layout.captionView.setText((CharSequence) captions.get(position));
      }
    }
    layout.leftButton.setVisibility(View.VISIBLE);
    layout.rightButton.setVisibility(View.VISIBLE);
    // Both arrows are shown first and then hidden per end. With count 5 and position 4, only the
    // right arrow is hidden; with count 1, both are hidden.
    if (position == 0) {
      layout.leftButton.setVisibility(View.INVISIBLE);
    }
    if (position == (layout.count - 1)) {
      layout.rightButton.setVisibility(View.INVISIBLE);
    }
    layout.adapter.recycleNeighbors(position);
  }

  @Override
  public void onNothingSelected (AdapterView arg0) {
  }
}
