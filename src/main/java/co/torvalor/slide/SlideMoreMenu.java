/*
 * Shows the slide screen's overflow menu with two text entries, slideshow and settings, plus a
 * blank area that closes it. The menu itself is the touch listener for both entries. A press
 * highlights an entry. A release inside it either starts the slideshow or opens the settings
 * screen for a result, and then dismisses the menu.
 */
package co.torvalor.slide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvalor.popup.AnchoredPopup;
import co.torvalor.setting.SettingAcer;

import com.galdador.android.lifeimage.R;

class SlideMoreMenu extends AnchoredPopup implements View.OnTouchListener {

	final SlideActivity activity;
	
	public SlideMoreMenu(SlideActivity activity, View anchor) {
		super(anchor);
		this.activity = activity;
	}
	@Override
	protected void onInit() {
		Context context = this.anchorView.getContext();
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the two TextView entries get this object as their touch listener, which is what
		// lets onTouch cast every view it receives to TextView.
		ViewGroup v = (ViewGroup) li.inflate(R.layout.slide_pop_items_more, null);
		setContentView(v);
		
		((TextView)v.findViewById(R.id.slide_slideshow)).setOnTouchListener(this);
		((TextView)v.findViewById(R.id.slide_setting)).setOnTouchListener(this);
		
		ImageView blank = (ImageView) v.findViewById(R.id.share_list_blank);
		blank.setOnClickListener(new MoreMenuBlankListener(this));
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xFF84B818);
			((TextView)v).setTextColor(0xFFFFFFFF);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.pop_item_selecter);
			((TextView)v).setTextColor(0xFF414141);
			// Adding the view's left and top moves the touch point into the parent coordinates
			// used by the Rect. A release dragged off the entry fails the test and only restores
			// the colours.
			Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			int x = (int) event.getX() + v.getLeft();
			int y = (int) event.getY() + v.getTop();
			if(r.contains(x, y)) {
				switch (v.getId()) {
				case R.id.slide_slideshow:
					activity.startSlideshow();
					dismiss();
					break;
				case R.id.slide_setting:
					Intent toSetting = new Intent();
					toSetting.setClass(activity, SettingAcer.class);
					// The settings screen is started by the activity with
					// SlideActivity.REQUEST_CODE, so its result goes back to the activity rather
					// than to this menu.
					activity.startActivityForResult(toSetting, SlideActivity.REQUEST_CODE);
					dismiss();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource(R.drawable.pop_item_selecter);
			((TextView)v).setTextColor(0xFF414141);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			((TextView)v).setTextColor(0xFF414141);
			v.setBackgroundColor(0xFFEEEEEE);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			((TextView)v).setTextColor(0xFF414141);
			v.setBackgroundColor(0xFFEEEEEE);
			break;
		}

		// Consuming every event keeps the entry receiving MOVE and UP after DOWN.
		return true;
	}

}
