/*
 * List adapter that shows each ResolveInfo target as a row with the app's icon and label, reusing
 * recycled rows and hiding the bottom divider on the last row.
 */
package com.galdador.android.lifeimage;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShareListAdapter extends BaseAdapter {
    Context context = null;

    List items;

    public ShareListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row is reused as it is; its icon, label and divider visibility are all reset
        // below, so values from its earlier position do not show.
        if (view == null) {
            view = View.inflate(context, R.layout.share_list_adapter, null);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.share_item_icon);

        // Items must be ResolveInfo; the icon and label are loaded from the package manager each
        // time a row is bound.
        ResolveInfo info = (ResolveInfo) items.get(position);

        Drawable drawable = info.loadIcon(context.getPackageManager());

        icon.setImageDrawable(drawable);

        TextView text = (TextView) view.findViewById(R.id.share_list_item);

        text.setText(info.loadLabel(context.getPackageManager()));
        
        
        View bottomView = view.findViewById(R.id.action_acerprint_bottom);
        // The VISIBLE branch matters for recycled rows that were last in the list.
        if(position == items.size() - 1){
        	bottomView.setVisibility(View.GONE);
        } else {
        	bottomView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
