/*
 * Lists every album in App.layoutController as a dated label and lets the user pick one. onCreate
 * builds the labels and a parallel list of ShareState flags, marks only the starting index busy,
 * and gives both to an AlbumAdapter. GotoItemClickListener writes the tapped row into selection
 * and moves the busy flag. GotoClickListener hands selection to the GotoSelectListener on OK and
 * dismisses the dialog on either button.
 */
package co.torvalor.album2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public class GotoAlbumDialog extends Dialog {

	ListView list;
	LinkedList labels;
	ArrayList states;
	AlbumAdapter adapter;
	static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	int initialIndex = 0;
	/**
	 * Passed whole to the callback on OK: slot 0 is the chosen album index and slot 1 is set to
	 * -1, here and in the item listener.
	 */
	int[] selection = new int[2];
	
	GotoSelectListener callback;
	Context context;
	
	public GotoAlbumDialog(Context context, int index, GotoSelectListener callback) {
		super(context, R.style.WriteStyleDialog);
		this.context = context;
		initialIndex = index;
		selection[0] = index;
		selection[1] = -1;
		this.callback = callback;
	}

	/**
	 * labels and states must exist first; onCreate creates them just before this call. Each label
	 * is four spaces and the formatted date, plus " - " and the title when the title is non-empty.
	 */
	public void loadItems() {
		int itemCount = App.layoutController.getItemCount();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		
    	for (int i = 0; i < itemCount; ++i)
			{
    			AlbumPageLayout item = App.layoutController.getAlbum(i);
    			
    			String si = dateFormat.format(item.getDate()); 
    			
    			String albumName = item.getTitle();
    			
    			if (albumName != null && !albumName.isEmpty())
    			{
    				labels.add("    " + si + " - " + albumName);
    			}
    			else
    			{
    				labels.add("    " + si);
    			}
    			
				// Only the state at initialIndex starts busy, so the adapter highlights the
				// starting album.
				if (i == initialIndex) 
				{
					ShareState state = new ShareState();
					state.busy = true;
					states.add(state);
				}
				else
				{
					ShareState state = new ShareState();
					state.busy = false;
					states.add(state);
				}
			}
	}
	
	@Override
	public void dismiss()
	{
		// Runs on every close, whether from a button or from a touch outside, because cancelling a
		// Dialog also goes through dismiss.
		App.layoutController.setVisible(false);
		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(true);	
		
		if (LayoutController.isTabletLayout()){
			setContentView(R.layout.goto_album_dialog_new);
		
		}else{
			setContentView(R.layout.goto_album_dialog_new_7);
		
		}
		

		labels = new LinkedList();
		states = new ArrayList();
		
		loadItems();
		
		list = (ListView)findViewById(R.id.goto_list);
		Button okBtn = (Button) findViewById(R.id.goto_btn_ok);
		Button cancelBtn = (Button) findViewById(R.id.goto_btn_cancel);

		okBtn.setOnClickListener(buttonListener);
		cancelBtn.setOnClickListener(buttonListener);
		adapter = new AlbumAdapter(context, labels, states);
		list.setAdapter(adapter);
		// Scrolls the list so the initially selected album is in view.
		list.setSelection(initialIndex);

		list.setOnItemClickListener(new GotoItemClickListener(this));
	}
	
	View.OnClickListener buttonListener = new GotoClickListener(this);
	
}
