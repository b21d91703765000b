/*
 * Shows the picker's entries in a grid and tracks which ones are picked. The adapter keeps its own
 * copy of the entry list and a picked-flag array of the same length, so flags and entries share
 * indexes. toggle flips one flag and makes the grid rebind, and getSelectedUris reads the flags
 * back. getView recycles cells and starts a ThumbnailLoadTask only when a cell is bound to a
 * different entry.
 */
package co.torvalor.gallery3d.app;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.torvalor.gallery3d.data.GalleryAlbum;
import co.torvalor.gallery3d.data.GalleryEntry;
import co.torvalor.gallery3d.ui.GalleryInit;
import co.torvalor.gallery3d.ui.GalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's cells: one square thumbnail per entry, framed in blue while picked. Thumbnails load
 * on the gallery's worker pool.
 */
class GalleryGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<GalleryEntry> entries;
    private final boolean[] picked;
    private final GalleryAlbum album;
    private final GalleryView workers;

    GalleryGridAdapter(Context context, List<GalleryEntry> entries, GalleryAlbum album, GalleryView workers) {
        this.context = context;
        // The copy keeps the entries index-aligned with the picked array even if the caller's list
        // changes later.
        this.entries = new ArrayList<GalleryEntry>(entries);
        this.picked = new boolean[this.entries.size()];
        this.album = album;
        this.workers = workers;
    }

    void toggle(int position) {
        picked[position] = !picked[position];
        // Rebinding the visible cells repaints the frame colour. Cells that still show the same
        // entry keep their bitmaps.
        notifyDataSetChanged();
    }

    /**
     * The picked entries in list order.
     */
    ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < picked.length; i++) {
            if (picked[i]) {
                uris.add(entries.get(i).uri);
            }
        }
        return uris;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // Sizes are set only when a cell is created, and a recycled cell keeps them. The 4 dp
            // padding is where the background colour shows as the frame. At density 2 this gives a
            // 200 px cell with an 8 px frame.
            int size = GalleryInit.dpToPixel(100);
            int frame = GalleryInit.dpToPixel(4);
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(frame, frame, frame, frame);
        }
        GalleryEntry entry = entries.get(position);
        view.setBackgroundColor(picked[position] ? Color.rgb(0x33, 0xb5, 0xe5) : Color.TRANSPARENT);
        view.setContentDescription(entry.name);
        // This compares by identity. A cell already bound to this entry keeps its bitmap. A reused
        // cell is cleared and a load is queued, and the task checks this same tag before it sets
        // its bitmap.
        if (view.getTag() != entry) {
            view.setTag(entry);
            view.setImageDrawable(null);
            workers.execute(new ThumbnailLoadTask(view, entry, album));
        }
        return view;
    }
}
