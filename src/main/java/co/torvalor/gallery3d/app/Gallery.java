/*
 * Builds its screen in code, not from a layout resource: a grid that takes all spare height, with
 * a button below it. The adapter owns the selection. onItemClick changes it and onClick reads it,
 * so onCreate must create the adapter before either can run.
 */
package co.torvalor.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galdador.android.lifeimage.App;

import co.torvalor.gallery3d.ui.GalleryInit;

/**
 * Picks pictures and videos from the media store. A tap toggles an entry; the done button returns
 * the picked content uris as an ArrayList under Intent.EXTRA_STREAM.
 */
public class Gallery extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    GalleryGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App.galleryAppHook must already be set when this activity starts. The adapter's entries,
        // album and view all come from it.
        GalleryAppHook hook = App.galleryAppHook;
        adapter = new GalleryGridAdapter(this, hook.getGalleryItems().getEntries(), hook.getGalleryAlbum(), hook.getGalleryView());

        GridView grid = new GridView(this);
        // Columns are 100 dp wide, converted to pixels. AUTO_FIT places as many as the screen
        // width allows.
        grid.setColumnWidth(GalleryInit.dpToPixel(100));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the grid fill whatever height the wrap-content button
        // leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.toggle(position);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, adapter.getSelectedUris());
        setResult(RESULT_OK, data);
        finish();
    }
}
