package co.torvalor.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

/**
 * One option of the theme or frame strip: the image of resIds[position] inside the
 * frame_img_cantainer, which carries the selection background while checked[position] is set.
 * checked is shared with the dialog, which rewrites it in place.
 */
class ThemeOptionAdapter extends BaseAdapter {
    Context context;
    int[] resIds;
    boolean[] checked;
    boolean frameMode;

    ThemeOptionAdapter(Context context, int[] resIds, boolean[] checked, boolean frameMode) {
        this.context = context;
        this.resIds = resIds;
        this.checked = checked;
        this.frameMode = frameMode;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(resIds[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cantainer = (LinearLayout) convertView;
        ImageView image;
        if (cantainer == null) {
            cantainer = new LinearLayout(context);
            cantainer.setId(R.id.frame_img_cantainer);
            int pad = (int) (4 * LayoutController.getDensity());
            cantainer.setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            // Frames are drawn stretched over the option box; theme icons keep their proportions.
            image.setScaleType(frameMode ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_INSIDE);
            cantainer.addView(image);
        } else {
            image = (ImageView) cantainer.getChildAt(0);
        }
        image.setImageResource(resIds[position]);
        if (checked[position]) {
            cantainer.setBackgroundResource(R.drawable.theme_frame_bg);
        } else {
            cantainer.setBackgroundColor(0x00FFFFFF);
        }
        return cantainer;
    }
}
