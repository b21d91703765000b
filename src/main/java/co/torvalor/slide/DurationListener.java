/*
 * Fills in and opens the details dialog for a video once its MediaPlayer reports it is prepared,
 * because the duration is read from the prepared player.
 */
package co.torvalor.slide;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.TextView;

import co.torvalor.details.util.PhotoUtils;

class DurationListener implements MediaPlayer.OnPreparedListener {

  final SlideLayout layout;
  private final TextView tv;
  private final String filePath;
  private final AlertDialog.Builder builder;

  DurationListener (SlideLayout layout, TextView tv, String filePath, AlertDialog.Builder builder) {
    this.layout = layout;
    this.tv = tv;
    this.filePath = filePath;
    this.builder = builder;
  }

  @Override
  public void onPrepared (MediaPlayer mp) {
    // getDuration is in milliseconds. The text view is already inside the builder's dialog view,
    // so the dialog opens with the text filled in.
    this.tv.setText(PhotoUtils.getMediaInfo(this.filePath, mp.getDuration()));
    AlertDialog ad = this.builder.create();
    ad.show();
  }
}
