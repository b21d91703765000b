/*
 * Marks the clicked theme as the dialog's selection. The clicked view's string tag, set in
 * ThemeChooserDialog.onCreate, is parsed to an index. Every child of the theme strip is compared
 * with it, and the match gets the highlight background and a true in themeChecked while all others
 * are cleared. The strip's children must follow the order of themeIcons.
 */
package co.torvalor.theme;

import android.view.View;
import android.widget.LinearLayout;

import com.galdador.android.lifeimage.R;

class ThemeItemClickListener implements View.OnClickListener {

    final ThemeChooserDialog dialog;
    private final LinearLayout themeList;

    ThemeItemClickListener(ThemeChooserDialog dialog, LinearLayout themeList) {
        this.dialog = dialog;
        this.themeList = themeList;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ThemeChooserDialog.themeIcons.length; i++) {
            View item = themeList.getChildAt(i);
            LinearLayout cantainer = (LinearLayout) item.findViewById(R.id.frame_img_cantainer);
            if (i == Integer.parseInt((String) v.getTag())) {
                dialog.selectedTheme = i;
                cantainer.setBackgroundResource(R.drawable.theme_frame_bg);
                dialog.themeChecked[i] = true;
            } else {
                dialog.themeChecked[i] = false;
                cantainer.setBackgroundColor(0x00FFFFFF);
            }
        }
    }
}
