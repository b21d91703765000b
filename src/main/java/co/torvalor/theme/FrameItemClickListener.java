/*
 * Marks the clicked frame as the dialog's selection. Each frame view carries its index as a string
 * tag set in ThemeChooserDialog.onCreate. The loop compares every child of the frame list with
 * that index, giving the match the highlight background and a true in frameChecked, and clearing
 * all others. Children must sit in the same order as frameResIds.
 */
package co.torvalor.theme;

import android.view.View;
import android.widget.LinearLayout;

import com.galdador.android.lifeimage.R;

class FrameItemClickListener implements View.OnClickListener {

    final ThemeChooserDialog dialog;
    private final LinearLayout framList;

    FrameItemClickListener(ThemeChooserDialog dialog, LinearLayout framList) {
        this.dialog = dialog;
        this.framList = framList;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < dialog.frameResIds.length; i++) {
            View item = framList.getChildAt(i);
            LinearLayout cantainer = (LinearLayout) item.findViewById(R.id.frame_img_cantainer);
            // Example: a click on the view tagged "2" sets selectedFrame to 2 and highlights only
            // child 2.
            if (i == Integer.parseInt((String) v.getTag())) {
                dialog.selectedFrame = i;
                dialog.frameChecked[i] = true;
                cantainer.setBackgroundResource(R.drawable.theme_frame_bg);
            } else {
                dialog.frameChecked[i] = false;
                cantainer.setBackgroundColor(0x00FFFFFF);
            }
        }
    }
}
