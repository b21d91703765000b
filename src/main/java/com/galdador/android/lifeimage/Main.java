/*
 * Runs the main screen: a GL album view under a custom action bar whose buttons drive the shared
 * App.layoutController, App.dataCache and App.displayController. onCreate builds the action bar
 * before the content view, attaches the GL view and data cache, then applies the starting mode
 * through updateModeViews, which reads views found by initActionBar. Each click first passes a 500
 * ms gate, closes whatever editing or overlay state is open, and then acts by button id. Results
 * from other activities are routed by request code, and configuration changes rebuild the action
 * bar and reapply the current mode without animation.
 */
package com.galdador.android.lifeimage;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.album.LongHoldDialog;
import co.torvalor.display.Album;
import co.torvalor.display.GestureGLSurfaceView;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.layoutmgr.AlbumController;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.layoutmgr.MemoItem;
import co.torvalor.listener.OnDetachListener;
import co.torvalor.listener.WindowCallbackWrapper;
import co.torvalor.voice.ActivityUtils;
import co.torvalor.setting.SettingAcer;

import java.util.ArrayList;

public class Main extends Activity implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Codes matched in onActivityResult: ignoredRequestCode skips all routing, album and camera
	 * codes import paths, and any other code with non-null data goes to the speech/URI branch.
	 */
	public static int albumRequestCode = 100002, cameraRequestCode = 100008, ignoredRequestCode = 110002, noteRequestCode = 1000001;
	/**
	 * Static, and reassigned on every initActionBar call, so outside holders always see the views
	 * of the newest action bar.
	 */
	public static ImageView modeButton, cameraButton;
	
	private ImageView photoButton, videoButton, textButton, blankButton, headerButton;
	ImageView moreButton;
	private FrameLayout actionBarMgr1, actionBarMgr2, actionBarMgr3, actionBarMgr4, actionBarMgr5;
	private LinearLayout timelineLayout, actionsExceptAddLayout, memoColorLayout, addLayout, dateEditLayout, weatherEditLayout, exceptModeLayout;
	LinearLayout actionsLayout;
	private ActionMenu morePopup;
	private PopupViewHolder addPopup;
	GestureGLSurfaceView glView;
	private TextView deleteView;
	TextView appNameView;
	View actionBarView, deleteActionBarView;
	CheckBox dateCheckBox, weatherCheckBox;
	ImageView splitLine1, splitLine2;
	 
	/**
	 * onCreate overwrites this from SettingAcer.getMode: 0 gives true, 1 gives false, and any
	 * other value keeps true.
	 */
	boolean editMode = true; 
	PowerManager powerManager = null;
	/**
	 * Shared with the GL view and App.dataCache, and used here for the click gate and
	 * scheduleRefresh.
	 */
	private Handler handler = new MainHandler(this);
	/**
	 * Click gate: onClick sets it false and posts EnableFlagTask 500 ms later; clicks that arrive
	 * while it is false are dropped entirely.
	 */
	boolean clickReady = true; 

	private int popupOffset;
	
	final int defaultWidth = 1280, defaultHeight = 1280;
	/**
	 * Set by prepareSelectionLayout; thumbnailWidth is replaced by 1024 on each call, so
	 * defaultWidth only survives until the first share.
	 */
	int thumbnailWidth = defaultWidth, selectionWidth = defaultWidth, leftMargin = 0, selectionOffset = 0;
	boolean shareInProgress = false;
	Dialog shareDialog;
	

	private View.OnTouchListener touchListener = new MainTouchListener(this);
	private View.OnLongClickListener longClickListener = new MainLongClickListener(this);
	
	
	/**
	 * On phone layouts the switch is immediate and both animate and updateActionBar are ignored.
	 * On tablets the mode area slides sideways; when hiding with animation, the green styling and
	 * hiding of actionsLayout are not done here, since only EditModeAnimationListener is attached.
	 */
	private void updateModeViews(boolean animate, boolean showBrowse, boolean updateActionBar) {
		
		if (!LayoutController.isTabletLayout()) {
			if (showBrowse){
		    	editMode = true;
		    	actionsLayout.setVisibility(View.VISIBLE);
		    	modeButton.setImageResource(R.drawable.ic_browse);
		    	moreButton.setImageResource(R.drawable.ic_more);
		    	
		    	actionBarView.setBackgroundResource(R.drawable.action_bar_background);
		    	splitLine1.setBackgroundResource(R.drawable.action_bar_split_line);
		    	splitLine2.setBackgroundResource(R.drawable.action_bar_split_line);
		    } else {
		    	editMode = false;
		    	actionsLayout.setVisibility(View.GONE);
		    	modeButton.setImageResource(R.drawable.ic_edit);
		    	moreButton.setImageResource(R.drawable.ic_more_green);
		    	
		    	actionBarView.setBackgroundResource(R.drawable.action_bar_background_green);
		    	splitLine1.setBackgroundResource(R.drawable.action_bar_split_line_green);
		    	splitLine2.setBackgroundResource(R.drawable.action_bar_split_line_green);
		    }
		} else {
			float offset;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Slide distance in pixels, e.g. density 2.0 in landscape gives 858, in portrait
				// 718.
				offset = 429 * LayoutController.getDensity();
			}else{
				offset = 359 * LayoutController.getDensity();
			}
		
		    if (showBrowse){
		    	editMode = true;
		    	appNameView.setTextColor(-11382190);
		    	appNameView.setShadowLayer(1, 0, 2, -1);
		    	modeButton.setImageResource(R.drawable.ic_browse);
		    	moreButton.setImageResource(R.drawable.ic_more);
		    	actionsLayout.setVisibility(View.VISIBLE);
		    	actionBarView.setBackgroundResource(R.drawable.action_bar_background);
		    	splitLine1.setBackgroundResource(R.drawable.action_bar_split_line);
		    	splitLine2.setBackgroundResource(R.drawable.action_bar_split_line);
		    	
		    	// False when called from onConfigurationChanged, so rotation leaves
		    	// layoutController visibility untouched.
		    	if (updateActionBar) {
		    		App.layoutController.setVisible(true);
				}
		    	
		    	if(animate){
		    		// Slides from the offset back to its resting place over 500 ms.
		    		TranslateAnimation animation = new TranslateAnimation(offset, 0, 0, 0);
		    		animation.setDuration(500);
		    		animation.setAnimationListener(new ShowAnimationListener(Main.this));
		    		exceptModeLayout.startAnimation(animation);
		    	}
		    } else {
		    	editMode = false;
		    	
		    	if (updateActionBar) {
		    		App.layoutController.hideProgress();
				}
		    	
		    	if (animate) {
		    		TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
		    		animation.setDuration(500);
		    		animation.setAnimationListener(new EditModeAnimationListener(Main.this));
		    		exceptModeLayout.startAnimation(animation);
				} else {
					appNameView.setTextColor(-1);
			    	appNameView.setShadowLayer(1, 0, 2, -9790704);
			    	modeButton.setImageResource(R.drawable.ic_edit);
			    	moreButton.setImageResource(R.drawable.ic_more_green);
			    	
			    	actionBarView.setBackgroundResource(R.drawable.action_bar_background_green);
			    	splitLine1.setBackgroundResource(R.drawable.action_bar_split_line_green);
			    	splitLine2.setBackgroundResource(R.drawable.action_bar_split_line_green);

			    	actionsLayout.setVisibility(View.GONE);

				}
		    }
		}
	
	}

	/**
	 * Chooses the branch from the current editMode, which updateModeViews then flips; the hint
	 * number and enter call differ per direction.
	 */
	private void toggleEditMode() {
	    if (!editMode){
	    	updateModeViews(true, true, true);
	    	App.layoutController.showFirstTimeHint(7, 0, 0);
	    	App.layoutController.enterEditing(false);
	    }else{
	    	updateModeViews(true, false, true);
	    	App.layoutController.showFirstTimeHint(6, 0, 0);
	    	App.layoutController.enterSelecting(false);
	    	App.layoutController.hideProgress();
	    }
	 }
	
	/**
	 * Example: album width 2048 gives resizeScale 0.5; with item zooms 400 and 1200 and page scale
	 * 2, displZoom = 800 × 0.5 = 400, selectionWidth = 200, stateFDispMin = 0.5 × 400 / 2 = 100,
	 * selectionOffset = 100 − 200 = −100. A first page height of 1600 gives thumbnailHeight 800
	 * and leftMargin 840. The casts truncate toward zero.
	 */
	int prepareSelectionLayout(AlbumPageLayout layout) {
		int size = 1024;
        thumbnailWidth = size;
        Album album = App.displayController.getAlbum(layout.getAlbumName());
        double albumWidth = album.getWidth();
        double stateFScale = App.layoutController.getPageScale(layout);
        double resizeScale = thumbnailWidth / albumWidth;
        double displZoom = (App.layoutController.getItemZoom(1) - App.layoutController.getItemZoom(0)) * resizeScale;
        double stateFDispZoom = displZoom / stateFScale;
        double stateFDispMin = resizeScale * App.layoutController.getItemZoom(0) / stateFScale;
        selectionWidth = (int) stateFDispZoom;
        selectionOffset = (int) stateFDispMin - selectionWidth;
		int thumbnailHeight = (int) (album.getPage(0).height * resizeScale);
        leftMargin = thumbnailHeight + 40;
        int itemCount = App.layoutController.computeItemCount(layout);
		return itemCount;
	}
	
	public void exitActivity() {
		finish();
	}
	
	/**
	 * When an action bar exists, initDeleteActionBar runs first and installs a newly inflated
	 * delete bar, so the containers updated below belong to that new view.
	 */
	public void setEditOptions(boolean dateEnable,boolean weatherEnable ,boolean dateSelected,
			boolean weatherSelected, boolean memoEnable, int memoBackground){
		initDeleteActionBar();
		
		if(dateEditLayout!=null && dateCheckBox!=null){
			if(dateEnable){				
				dateEditLayout.setVisibility(View.VISIBLE);
				dateCheckBox.setChecked(dateSelected);
				dateCheckBox.setEnabled(true);
				dateCheckBox.setTextColor(Color.WHITE);
			}
			else{
				dateEditLayout.setVisibility(View.GONE);	
			}
		}	
		if(weatherEditLayout!=null && weatherCheckBox!=null){
			if(weatherEnable){
				weatherEditLayout.setVisibility(View.VISIBLE);	
				weatherCheckBox.setChecked(weatherSelected);
				weatherCheckBox.setEnabled(true);
				weatherCheckBox.setTextColor(Color.WHITE);
			}
			else{
				weatherEditLayout.setVisibility(View.GONE);	
			}
		}		
		if (memoColorLayout!=null) {
			if(memoEnable){
				memoColorLayout.setVisibility(View.VISIBLE);
				memoColorLayout.setPadding(0,0,34,0);
				
				TextView tv = new TextView(this);
				tv.setPadding(0,0, 28,0);
				tv.setText(R.string.memo_color_selection);
				tv.setTextColor(0xFF414141);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20.113F);//20.113dp
				memoColorLayout.addView(tv);
				
				ImageView[] views = new ImageView[MemoItem.colorNames.length];
				for (int i = 0; i < views.length; i++) {
					views[i] = new ImageView(this);
					// The icon for the index equal to memoBackground is drawn selected; a value
					// outside 0..length−1 selects none.
					views[i].setImageResource(MemoItem.getIconRes(i, memoBackground == i));
					memoColorLayout.addView(views[i]);
				}
				// Listeners are attached in a second pass because each one receives the whole
				// array, so it can restyle every swatch.
				for (int i = 0; i < views.length; i++) {
					views[i].setOnClickListener(new MemoColorClickListener(this, views, i));
				}
			}
			else{
				memoColorLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The item count from prepareSelectionLayout picks the targets: more than one uses the
	 * multiple-target list with ACTION_SEND_MULTIPLE, and zero or one uses the single-image list
	 * with ACTION_SEND.
	 */
	public void showShareDialog(AlbumPageLayout albumPageLayout) {
		shareInProgress = false;
		shareDialog = new MainDialog(this, this, R.style.WriteStyleDialog);
		Intent intent;
		ShareListAdapter adapter;
		int itemCount = prepareSelectionLayout(albumPageLayout);
		if (itemCount > 1) {
			adapter = new ShareListAdapter(this, App.shareMultipleTargets);
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		} else {
	        adapter = new ShareListAdapter(this, App.shareImageTargets);
			intent = new Intent(Intent.ACTION_SEND);
		}
		View view = View.inflate(this, R.layout.share_event_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.share_list_cantainer);
        
        for (int i=0; i<adapter.getCount();i++) {
			View cellView = adapter.getView(i, null, null);
			// The row index is stored as a string tag so the shared touch listener can tell which
			// target row was touched.
			cellView.setTag("" + i);
			cellView.setOnTouchListener(new ShareItemTouchListener(this, itemCount, intent, albumPageLayout));
			layout.addView(cellView);
		}
        shareDialog.setContentView(view);
        shareDialog.show();
	}
	
	public boolean isEditMode(){
		return editMode;
	}
	
	public void shareCurrentItem(){
		showShareDialog(App.dataCache.albumLayout);
	}
	
	public void scheduleRefresh() {
		handler.post(new ShownCheckTask(this));
	}
	
	/**
	 * Called from onCreate before setContentView and again on every configuration change, each
	 * time inflating a new bar and rebinding all listeners. The bar layout is chosen by
	 * isTabletScreen, while hiding below uses isTabletLayout.
	 */
	public void initActionBar() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar!=null) {
			if (LayoutController.isTabletScreen())
				actionBarView = this.getLayoutInflater().inflate(R.layout.action_bar_nexus7, null);
			else
				actionBarView = this.getLayoutInflater().inflate(R.layout.action_bar, null);
		
			splitLine1 = (ImageView)actionBarView.findViewById(R.id.action_bar_split_line1);
			splitLine2 = (ImageView)actionBarView.findViewById(R.id.action_bar_split_line2);
		
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			
			actionBar.setCustomView(actionBarView, layout);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		
		// These lookups go through actionBarView, so they rely on it having been inflated above.
		appNameView = (TextView)actionBarView.findViewById(R.id.actionbar_app_name);
		exceptModeLayout = (LinearLayout)actionBarView.findViewById(R.id.actionbar_except_mode);
		actionsLayout = (LinearLayout)actionBarView.findViewById(R.id.actionbar_actions);
		actionsExceptAddLayout = (LinearLayout)actionBarView.findViewById(R.id.actionbar_actions_except_add);
		addLayout = (LinearLayout)actionBarView.findViewById(R.id.actionbar_action_add_layout);
		// Phone layouts collapse the individual actions behind the add button, whose popup offers
		// them instead.
		if (!LayoutController.isTabletLayout()) {
			if (actionsExceptAddLayout != null)
				actionsExceptAddLayout.setVisibility(View.GONE);
			if (addLayout != null)
				addLayout.setVisibility(View.VISIBLE);
			
			// Narrow phones, under 800 pixels wide, also drop the app name.
			if (appNameView != null && LayoutController.getDisplayMetrics().widthPixels < 800)
				appNameView.setVisibility(View.GONE);
			
		}
		
		if (appNameView != null && LayoutController.isTabletScreen() && !LayoutController.isLandscape())
			appNameView.setVisibility(View.GONE);
		
		cameraButton = (ImageView)actionBarView.findViewById(R.id.action_camera);
		videoButton = (ImageView)actionBarView.findViewById(R.id.action_video);
		photoButton = (ImageView)actionBarView.findViewById(R.id.action_photo);
		textButton = (ImageView)actionBarView.findViewById(R.id.action_text);
		blankButton = (ImageView)actionBarView.findViewById(R.id.action_blank);
		headerButton = (ImageView)actionBarView.findViewById(R.id.action_header);
		modeButton = (ImageView)actionBarView.findViewById(R.id.action_mode);
		moreButton = (ImageView)actionBarView.findViewById(R.id.action_more);
		// The mode and more buttons are used without null checks, so both action bar layouts must
		// contain them.
		modeButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		View addButton = actionBarView.findViewById(R.id.action_add);
		if (addButton != null)
			addButton.setOnClickListener(this);
		
		// Every action button shares one touch and one long-click listener, while its click goes
		// through onClick.
		if (cameraButton != null){
			cameraButton.setOnTouchListener(touchListener);
			cameraButton.setOnClickListener(this);
			cameraButton.setOnLongClickListener(longClickListener);
		}		
		
		if (videoButton != null){
			videoButton.setOnTouchListener(touchListener);
			videoButton.setOnClickListener(this);
			videoButton.setOnLongClickListener(longClickListener);
		}
	
		if (photoButton != null){
			photoButton.setOnTouchListener(touchListener);
			photoButton.setOnClickListener(this);
			photoButton.setOnLongClickListener(longClickListener);
		}
				
		if (textButton != null){
			textButton.setOnTouchListener(touchListener);
			textButton.setOnClickListener(this);
			textButton.setOnLongClickListener(longClickListener);
		}
				
		if (blankButton != null){
			blankButton.setOnTouchListener(touchListener);
			blankButton.setOnClickListener(this);
			blankButton.setOnLongClickListener(longClickListener);
		}
				
		if (headerButton != null) {
			headerButton.setOnTouchListener(touchListener);
			headerButton.setOnClickListener(this);
			headerButton.setOnLongClickListener(longClickListener);
		}
	}
	

	/**
	 * Swaps the action bar's custom view to the delete bar, choosing its layout by isTabletLayout,
	 * and rebinds the delete, date, weather and memo controls.
	 */
	public void initDeleteActionBar() {
		ActionBar actionBar = this.getActionBar();		
		if(actionBar!=null) {
			if (LayoutController.isTabletLayout())
				deleteActionBarView = this.getLayoutInflater().inflate(R.layout.actionbar_delete, null);
			else
				deleteActionBarView = this.getLayoutInflater().inflate(R.layout.actionbar_delete_7, null);
		
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			actionBar.setCustomView(deleteActionBarView, layout);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		
		deleteView = (TextView)deleteActionBarView.findViewById(R.id.actionbar_delete);
		if (deleteView != null)
			deleteView.setOnClickListener(this);
		View deleteButton = deleteActionBarView.findViewById(R.id.actionbar_delete_btn);
		if (deleteButton != null)
			deleteButton.setOnClickListener(this);
		
		dateEditLayout = (LinearLayout)deleteActionBarView.findViewById(R.id.main_date_edit_cantainer);
		dateCheckBox = (CheckBox)findViewById(R.id.main_date);
		if (dateCheckBox != null)
			dateCheckBox.setOnCheckedChangeListener(this);
		
		weatherEditLayout = (LinearLayout)deleteActionBarView.findViewById(R.id.main_weather_edit_cantainer);
		weatherCheckBox = (CheckBox)deleteActionBarView.findViewById(R.id.main_weather);
		if (weatherCheckBox != null)
			weatherCheckBox.setOnCheckedChangeListener(this);
		
		memoColorLayout = (LinearLayout)deleteActionBarView.findViewById(R.id.main_memo_color_cantainer);
	}
	
	/**
	 * Before routing, every result resets the GL state and, on tablets, reapplies the timeline and
	 * camera-shortcut settings, whatever the request code.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	App.layoutController.onGlReset();
    	if (LayoutController.isTabletLayout()) {
    		if (SettingAcer.isTimelineEnabled()) {
    			App.dataCache.showBottomBar();
    			App.dataCache.collapseTimeline(888, true);
    		} else {
    			App.dataCache.hideBottomBar();
    		}

    		if (!SettingAcer.isCameraShortcutEnabled()) {
	    		App.layoutController.setVisible(false);
			}else{
				App.layoutController.hideProgress(); 
			}
		}
    	
    	// Ignored codes and null data still get the reset above but nothing else.
    	if (requestCode == ignoredRequestCode) {
    		// do nothing
    	} else if (data == null) {
    		// do nothing
    	} else if (requestCode == albumRequestCode) {
    		App.layoutController.importPhotos(this, AlbumController.pathsFromIntent(data));
    	} else if (requestCode == cameraRequestCode) {
    		App.layoutController.addLinkedPhotos(this, AlbumController.pathsFromIntent(data));
    	} else {
	    	// Unknown codes first try speech results; if there are none, the data URI is resolved
	    	// to a file path through the MediaStore DATA column.
	    	ArrayList<String>images = ActivityUtils.getSpeechResults(data);
			if (images != null) {
	    		App.layoutController.setItemList(images);
	    		
			} else {
		    	Uri result = data.getData();
		    	if (result != null) {
					String[] projection = { MediaStore.Images.ImageColumns.DATA };
					Cursor cursor = getContentResolver().query(result, projection, null, null, null);
					if (cursor != null) {
						// moveToFirst is false on an empty cursor; the cursor is closed before
						// use, and runNamedAction runs only when a row existed.
						boolean found = cursor.moveToFirst();
						String imageFilePath = null;
						if (found) {
							int column = cursor.getColumnIndex(projection[0]);
							imageFilePath = cursor.getString(column);
						}
						cursor.close();
						if (found)
							App.layoutController.runNamedAction(this, imageFilePath);
					}
		        }
			}
			
		}
    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton checkbox, boolean check) {
        // Date maps to setBackground and weather to setFlagTwo; any other id is ignored.
        switch (checkbox.getId()) {
        case R.id.main_date:
        	App.layoutController.setBackground(check);
            break;
        case R.id.main_weather:
        	App.layoutController.setFlagTwo(check);
            break;
        }
    }

	@Override
	public void onClick(View v) {
		
		if (v == null) {
			return;
		}
		
		int id = v.getId();
		
		// Everything below, including the switch, runs only for the first click in each 500 ms
		// window.
		if (clickReady) {
			clickReady = false;
			handler.postDelayed(new EnableFlagTask(this), 500);
			
			// If no soft-input state is set, asks for the keyboard hidden, then writes UNSPECIFIED
			// back into the attributes object so the next click takes this branch again.
			if (getWindow().getAttributes().softInputMode
					== WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				getWindow().getAttributes().softInputMode
						= WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
	    	}
			
			// Open popups are closed before dispatch; the add and more cases create new ones
			// afterwards.
			if (addPopup != null)
				addPopup.dismiss();
			if (morePopup != null)
				morePopup.dismiss();
			
			// Every button except the header one triggers a refresh.
			if (id != R.id.action_header) {
		    	App.layoutController.notifyRefresh();
			}

			App.layoutController.resetTouchState();
			// An open camera is closed through insertSelected unless the camera or photo button
			// was pressed, since those two handle the open state in the switch.
			if (App.layoutController.isCameraOpen())
				if(id != R.id.action_camera && id != R.id.action_photo)
					App.layoutController.insertSelected(true, false, true);
			
			// An open memo edit is committed unless the text button itself was pressed.
			if (id != R.id.action_text && App.layoutController.isMemoEditing()) {
				App.layoutController.toggleSelectedItem(true);
				App.layoutController.commitTextEdit();
				App.dataCache.replaceContent();
			}
			
			// Header editing survives only the header and the two delete controls, so delete can
			// act on the header session.
			if (id != R.id.action_header &&
					id != R.id.actionbar_delete &&
					id != R.id.actionbar_delete_btn &&
					App.layoutController.isHeaderEditing()) {
				App.layoutController.finishSession(false, false);
			}
			if (App.layoutController.isCaptionEditing()) {
				App.layoutController.applyZoomFlag(true);
			}
			if (App.layoutController.isSearchOpen()) {
				App.layoutController.releasePending();
			}
			if (App.layoutController.isVideoPlaying()) {
				App.layoutController.stopAnimation();
			}
			if (App.layoutController.isStateFive()) {
				App.layoutController.showOverlay();
			}
			if (App.layoutController.isStateOne()) {
				App.layoutController.redoAction();
				App.layoutController.finishEditing(false);
			}
			App.layoutController.clearImportState();

			switch (id) {
	        // With the camera closed, camera and photo both call startGallery, differing in the
	        // second argument; with it open, camera sets the enabled flag true only when canRemove
	        // is false, and photo sets it false only when canRemove is true.
	        case R.id.action_camera:
				if (!App.layoutController.isCameraOpen())
					App.layoutController.startGallery(this, true, true);
				else if (!App.layoutController.canRemove())
					App.layoutController.setEnabledFlag(true);
	            break;
	             
	        case R.id.action_photo:
				if (!App.layoutController.isCameraOpen())
					App.layoutController.startGallery(this, false, true);
				else if (App.layoutController.canRemove())
					App.layoutController.setEnabledFlag(false);
	            break;
	            
	        case R.id.action_video:
				App.layoutController.openGallery(this);
	            break;
	             
	        case R.id.action_text:
				// Text pressed during a memo edit does nothing, because the commit block above was
				// skipped for this id.
				if (App.layoutController.isMemoEditing())
					break;
	            App.layoutController.addMemoItem();
	            break;
	                    
	        case R.id.action_blank:
	        	App.layoutController.addBlankItem();
	        	if (addPopup != null)
					addPopup.dismiss();
	            break;

	        case R.id.action_header:
	        	if (!App.layoutController.isHeaderEditing())
	        		App.layoutController.chooseHeaderDate();
	        	if (addPopup != null)
					addPopup.dismiss();
	            break;
	            
	        case R.id.action_mode:
	        	toggleEditMode();
	        	MyGLRenderer.requestRender();
	        	break;
	            
	        // Example: a 56-pixel bar and 40-pixel button give popupOffset 8, so the popup is
	        // shown at y −48, with x 60 × density, e.g. 120 at density 2.
	        case R.id.action_more:
	        	if (morePopup != null)
	        		morePopup = null;
	        	morePopup = new ActionMenu(this, v);
	        	popupOffset = (actionBarView.getHeight() - v.getHeight()) / 2;
	        	morePopup.showAt((int)(60*LayoutController.getDensity()), -popupOffset - v.getHeight());
	            break;
	            
	        case R.id.action_add:
				if (addPopup != null)
					addPopup = null;
				addPopup = new PopupViewHolder(this, v);
				popupOffset = (actionBarView.getHeight() - v.getHeight()) / 2;
				addPopup.showAt((int)(33*LayoutController.getDensity()), -popupOffset - v.getHeight());
	            break;
	            
	        // Both delete controls lead to the same confirmAction call.
	        case R.id.actionbar_delete_btn:
	        	App.layoutController.confirmAction();
	            break;

	        case R.id.actionbar_delete:
	        	App.layoutController.confirmAction();
	            break;
	            
	        }
			
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		App.layoutController.handleConfigurationChange();
		App.layoutController.clearImportState();		
		App.layoutController.relayout();
		if (App.layoutController.isCameraOpen())
			App.layoutController.insertSelected(false, true, true);
		if (App.layoutController.isHeaderEditing())
			App.layoutController.finishSession(false, false);
		if (addPopup != null)
			addPopup.dismiss();
		if (morePopup != null)
			morePopup.dismiss();
		
		initActionBar();
		updateModeViews(false, editMode, false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Runs before setContentView because it only needs getActionBar, and updateModeViews later
	    // depends on the views it finds.
	    initActionBar();	    
	    if (LayoutController.isTabletLayout())
	    	setContentView(R.layout.main);
	    else
	    	setContentView(R.layout.main_7);
	    
	    App.settings = new LongHoldDialog(this);
	    if (SettingAcer.getMode(this) == 0) {
	    	editMode=true;
	    }else if(SettingAcer.getMode(this) == 1){
	    	editMode=false;
	    }
	    
	    // The cast throws ClassCastException unless the Application class implements
	    // OnDetachListener.
	    WindowCallbackWrapper.attach(this, (OnDetachListener) this.getApplication());

	    glView = App.displayController.attachView(this, R.id.opengl);
	    glView.setDrawingCacheEnabled(true);
	    glView.setHandler(handler);

	    // Publishes the GL view through App so other code can reach the current display.
	    App.displayState = glView;
	    actionBarMgr1 = (FrameLayout)findViewById(R.id.layout_action_bar_mgr1);
	    actionBarMgr2 = (FrameLayout)findViewById(R.id.layout_action_bar_mgr2);
	    actionBarMgr3 = (FrameLayout)findViewById(R.id.layout_action_bar_mgr3);
	    actionBarMgr4 = (FrameLayout)findViewById(R.id.layout_action_bar_mgr4);
	    actionBarMgr5 = (FrameLayout)findViewById(R.id.layout_action_bar_mgr5);
	    timelineLayout = (LinearLayout)findViewById(R.id.timeline_layout);
        App.dataCache.attach(this, actionBarMgr1, actionBarMgr2, actionBarMgr3, actionBarMgr4, actionBarMgr5, timelineLayout, handler);
        
        if (!LayoutController.isTabletLayout()) {
        	App.dataCache.hideBottomBar();
        	// Configuration.ORIENTATION_PORTRAIT has the same value, 1, as
        	// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so this locks phones to portrait.
        	this.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
        	if (SettingAcer.isTimelineEnabled())
        		App.dataCache.showBottomBar();
        	else
        		App.dataCache.hideBottomBar();
        }
        
//* Apply Initial State
	    App.layoutController.attach((Context) this);
	    App.layoutController.initViews();
	    App.layoutController.showProgress();
	    
	    updateModeViews(false, editMode, true);
	    powerManager = ((PowerManager)getSystemService(POWER_SERVICE));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		// Back closes the first open state in a fixed order: camera, header edit, playback, then
		// search. Otherwise it defers to shutdown; while layoutController is busy, used stays
		// true, so Back is consumed and does nothing.
		boolean used = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (App.layoutController.isCameraOpen()) {
				App.layoutController.insertSelected(true, false, true);
				used = true;
			} else if (App.layoutController.isHeaderEditing()) {
				App.layoutController.finishSession(false, false);
				used = true;
			} else if (App.layoutController.isVideoPlaying()) {
				App.layoutController.stopAnimation();
				used = true;
			} else if (App.layoutController.isSearchOpen()) {
				App.layoutController.releasePending();
				used = true;
			} else { 
				if (!App.layoutController.isBusy()) {
					used = App.layoutController.shutdown(this);
				}
			}
		} else {
			// Every other key goes to the default handling.
			used = super.onKeyDown(keyCode, e);
		}
		
		return used;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// New intents go to layoutController before the superclass sees them.
		App.layoutController.onActivityResult(this, intent);
	    super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		// A visible share dialog is closed when the activity pauses, and App.inForeground is
		// cleared so other code can tell the screen is hidden.
		if(shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		
		App.layoutController.onStart();
		App.inForeground = false;
	    super.onPause();
	}

	@Override
	protected void onResume() {
		// Marks the app as in the foreground again after layoutController has resumed.
		App.layoutController.onResume();
		App.inForeground = true;
	    super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
