/*
 * Shows the overflow popup menu anchored to a view and turns touches on its items into app
 * actions. onInit inflates the menu, attaches this class as the touch listener of each item and
 * sets the dismiss listener, and onTouch later reads those touches. Each action first dismisses
 * the popup. It then opens a dialog, calls the shared App.layoutController, or starts another
 * activity. Dialog results come back through the GotoCallback and ThemeCallback objects, which
 * receive this menu.
 */
package com.galdador.android.lifeimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.album2.GotoAlbumDialog;
import co.torvalor.popup.AnchoredPopup;
import co.torvalor.setting.SettingAcer;
import co.torvalor.theme.ThemeChooserDialog;

/**
 * Popup that also acts as the touch listener for its own items, so one onTouch method handles the
 * highlighting and the action for each row.
 */
class ActionMenu extends AnchoredPopup implements View.OnTouchListener {	
	public ActionMenu(Main activity, View anchorView) {
		super(anchorView);
		this.activity = activity;
	}

	@Override
	protected void onInit() {
		// The inflater is taken from the anchor's context so the menu's content uses the same
		// context as the view it hangs from.
		LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.pop_items_more, null);
        setContentView(contentView);

        LinearLayout template_layout = ((LinearLayout) contentView.findViewById(R.id.action_template_layout));
        TextView menuItem = ((TextView) contentView.findViewById(R.id.action_template));
        menuItem.setOnTouchListener(this);

        
        // The template row is only shown while the activity is in edit mode, and the check runs
        // once each time onInit builds the menu.
        if(!activity.editMode){
            template_layout.setVisibility(LinearLayout.GONE);
        } else{
        	template_layout.setVisibility(LinearLayout.VISIBLE);
        }

        menuItem = ((TextView) contentView.findViewById(R.id.action_search));
        menuItem.setOnTouchListener(this);

        menuItem = ((TextView) contentView.findViewById(R.id.action_goto));
        menuItem.setOnTouchListener(this);

        
        menuItem = ((TextView) contentView.findViewById(R.id.action_backup));
        menuItem.setOnTouchListener(this);

        menuItem = ((TextView) contentView.findViewById(R.id.action_restore));
        menuItem.setOnTouchListener(this);
        
        menuItem = ((TextView) contentView.findViewById(R.id.action_about));
        // An all-caps "ABOUT" label is rewritten to "About"; any other text is left unchanged.
        if(menuItem.getText().equals("ABOUT"))
        	menuItem.setText("About");
        menuItem.setOnTouchListener(this);
        
        menuItem = ((TextView) contentView.findViewById(R.id.action_setting));
        menuItem.setOnTouchListener(this);

        ImageView shareListBlank = (ImageView) contentView.findViewById(R.id.share_list_blank);
        // Tapping the blank image area closes the menu without running an action.
        shareListBlank.setOnClickListener(new MenuClickListener(this));

        // Each way the popup closes, whether by an action or by tapping outside it, runs this
        // listener.
        setOnDismissListener(new PopupDismissListener(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every handled view is an item TextView, so each case casts v and only changes colours or
		// background on press, release, cancel, outside and hover exit.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				TextView xv = (TextView)v;

				v.setBackgroundColor(0xff84b818);
				xv.setTextColor(0xffffffff);

				break;
			}
			case MotionEvent.ACTION_UP: {
				TextView xv = (TextView)v;
				// The rect is in the parent's coordinates and the event is in the view's own
				// coordinates, so the touch point is shifted by left and top. For example, a view
				// at left 10 and width 100 gives 10..110, so a release at local x 50 maps to 60
				// and runs the action, while local x -5 maps to 5 and does nothing.
				Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				v.setBackgroundResource(R.drawable.pop_item_selecter);
				xv.setTextColor(0xff414141);

				// Only run the action when the touch is released inside the item
				if ( rect.contains((int)event.getX()+v.getLeft(),(int)event.getY()+v.getTop()) ) {
					switch ( v.getId() ) {
						case R.id.action_template: { 
							dismiss();
		        
							// The theme dialog reports its result to ThemeCallback, which changes
							// the zoom level and the theme through the layout controller.
							new ThemeChooserDialog(activity, new ThemeCallback(this)).show();
							break; 
						}
						case R.id.action_search: { 
							dismiss();
					    	App.layoutController.flushPending();
							break; 
						}
						case R.id.action_goto: { 
							dismiss();
							// The dialog starts at the controller's current index, and
							// GotoCallback scrolls to the chosen one.
							new GotoAlbumDialog(activity,App.layoutController.getCurrentIndex(), new GotoCallback(this)).show();
							break; 
						}
						case R.id.action_backup: { 
							dismiss();
					    	App.layoutController.notifyChanged();
							break; 
						}
						case R.id.action_restore: {
							dismiss();
					    	App.layoutController.notifyReload();
							break; 
						}
						case R.id.action_about: {
							dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://info.example/?id=17498"));
							activity.startActivity(intent);
							break; 
						}
						case R.id.action_setting: {
							dismiss();
							Intent i = new Intent();
							i.setClass(activity, SettingAcer.class);
		                    // The result of the settings screen is started under
		                    // Main.ignoredRequestCode.
		                    activity.startActivityForResult( i,Main.ignoredRequestCode);
							break; 
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_OUTSIDE: {
				TextView xv = (TextView)v;

				xv.setTextColor(0xff414141);
				v.setBackgroundColor(0xffeeeeee);
				break;
			}
			case MotionEvent.ACTION_CANCEL:{
				TextView xv = (TextView)v;
				
				v.setBackgroundResource(R.drawable.pop_item_selecter);
				xv.setTextColor(0xff414141);
				break;
			}
			case MotionEvent.ACTION_HOVER_EXIT:{
				TextView xv = (TextView)v;
				
				xv.setTextColor(0xff414141);
				v.setBackgroundColor(0xffeeeeee);
				break;
			}
		}
		// Returning true for every action consumes the whole gesture, so the later MOVE, UP and
		// CANCEL events reach this listener too.
		return true;
	}
    
	final Main activity;
}
