/*
 * Drives one row of the share popup. It highlights the row while it is pressed. When the finger
 * lifts inside the row, it sends the selected item to the share target at its index and closes the
 * popup. The index is the row's position in the list SharePopup built, and both classes choose the
 * video or image target list with the same isVideoSelected check, so the index lands in the
 * matching list. The activity's pendingBack flag, cleared when the popup is built, lets only one
 * release share.
 */
package co.torvalor.slide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

class ShareItemTouchListener implements View.OnTouchListener {

	final SharePopup popup;
	private final int index;
	
	ShareItemTouchListener(SharePopup popup, int index) {
		this.popup = popup;
		this.index = index;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		TextView tv = (TextView) v.findViewById(R.id.share_list_item);
		
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xFF84B818);
			tv.setTextColor(0xFFFFFFFF);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.pop_item_selecter);
			tv.setTextColor(0xFF414141);
			// Event coordinates are relative to the row, so adding its left and top moves them
			// into the parent frame that the Rect uses. A release 70 px down a row with top 100
			// and height 60 gives y 170, which is outside the Rect, so nothing is shared.
			Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			int x = (int) event.getX() + v.getLeft();
			int y = (int) event.getY() + v.getTop();
			if(r.contains(x, y)) {
				// Only the first release shares; later ones are ignored until the popup is rebuilt
				if(popup.activity.pendingBack) return true;
				popup.activity.pendingBack = true;
    			Intent share = new Intent(Intent.ACTION_SEND);
    			
    			if(popup.activity.slideLayout.isVideoSelected()) {
    				ActivityInfo ai = ((ResolveInfo) App.shareVideoTargets.get(index)).activityInfo;
    				share.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
    				popup.activity.slideLayout.shareSelected(share, ai);
    			} else {
    				ActivityInfo ai = ((ResolveInfo) App.shareImageTargets.get(index)).activityInfo;
    				share.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
    				popup.activity.slideLayout.shareSelected(share, ai);
    			}
    			popup.dismiss();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource(R.drawable.pop_item_selecter);
			tv.setTextColor(0xFF414141);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			tv.setTextColor(0xFF414141);
			v.setBackgroundColor(0xFFEEEEEE);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			tv.setTextColor(0xFF414141);
			v.setBackgroundColor(0xFFEEEEEE);
			break;
		}

		// Every event is consumed, which keeps the row receiving MOVE and UP after its
		// ACTION_DOWN.
		return true;
	}

}
