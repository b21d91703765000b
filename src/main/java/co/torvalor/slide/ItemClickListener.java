/*
 * Opens a tapped gallery item in the video player activity when it is a video whose file still
 * exists, and shows a toast when the file is gone. Taps on photos do nothing.
 */
package co.torvalor.slide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import co.torvalor.layoutmgr.LayoutInserter;
import co.torvalor.video.ViedoActivity;

import com.galdador.android.lifeimage.R;

import java.io.File;
import java.util.ArrayList;

class ItemClickListener implements AdapterView.OnItemClickListener {

  final SlideLayout layout;
  private final ArrayList paths;

  ItemClickListener (SlideLayout layout, ArrayList paths) {
    this.layout = layout;
    this.paths = paths;
  }

  @Override
  public void onItemClick (AdapterView parent, View v, int position, long id) {
    boolean isVideo = LayoutInserter.isVideoFile(this.paths.get(position).toString());
    if (isVideo) {
      File f = new File(this.paths.get(position).toString());
      if (!f.exists()) {
        Toast.makeText(this.layout.context, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
      } else {
        Intent intent = new Intent(this.layout.context, ViedoActivity.class);
        Bundle bundle = new Bundle();
        // The path goes into the bundle under the key "videopath". The entry is cast to
        // CharSequence because SlideActivity fills the list from getCharSequenceArrayList.
        bundle.putCharSequence("videopath", (CharSequence) this.paths.get(position));
        intent.putExtras(bundle);
        this.layout.context.startActivity(intent);
      }
    }
  }
}
