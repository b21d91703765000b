/*
 * Builds the share popup's content: a blank area that dismisses it, and one row per share target,
 * each with its own ShareItemTouchListener carrying its row index. onInit clears the activity's
 * pendingBack flag first, so a row in this new popup can share once.
 */
package co.torvalor.slide;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.popup.AnchoredPopup;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;
import com.galdador.android.lifeimage.ShareListAdapter;

class SharePopup extends AnchoredPopup {

	final SlideActivity activity;
	
	public SharePopup(SlideActivity activity, View anchor) {
		super(anchor);
		this.activity = activity;
	}
	
	@Override
	protected void onInit() {
		activity.pendingBack = false;
		ShareListAdapter adapter = null;
		// ShareItemTouchListener repeats this video-or-image test, so rows and the targets they
		// resolve to line up only while both see the same selection.
		if(activity.slideLayout.isVideoSelected()) {
    		adapter = new ShareListAdapter(activity, App.shareVideoTargets); 
    	} else {
    		adapter = new ShareListAdapter(activity, App.shareImageTargets);
    	}

		View mDropdownList = View.inflate(activity, R.layout.share_list, null);
		LinearLayout list = (LinearLayout) mDropdownList.findViewById(R.id.share_list_cantainer);
		ImageView blank = (ImageView) mDropdownList.findViewById(R.id.share_list_blank);
		blank.setOnClickListener(new SharePopupBlankListener(this));
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built with no convert view and no parent and are added in index order, so
			// child i of the list matches target i.
			View item = adapter.getView(i, null, null);
			TextView tv = (TextView)item.findViewById(R.id.share_list_item);
			tv.setTextColor(0xFF414141);
			item.setBackgroundColor(0xFFEEEEEE);
			item.setOnTouchListener(new ShareItemTouchListener(this, i));
			list.addView(item);
		}
		setContentView(mDropdownList);
	}

}
