/*
 * Non-cancellable loading dialog showing the app name over a full-size background image. onCreate
 * picks the tablet or phone layout, fills the caption and loads the background. dismiss recycles
 * the bitmaps and asks for garbage collection before closing. Because the bitmap is recycled on
 * dismiss, loadBackground must run again before the image can be shown.
 */
package com.galdador.android.lifeimage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		// Tablet layouts use process_no_title; every other layout uses process_no_title_7.
		if(LayoutController.isTabletLayout()) {
			setContentView(R.layout.process_no_title);
		} else {
			setContentView(R.layout.process_no_title_7);
		}
		caption = (TextView) findViewById(R.id.process_caption);	
		// The caption is the app name followed by a single space.
		caption.setText(context.getString(R.string.app_name) + " "); 
		loadingBg = (ImageView) findViewById(R.id.process_loading_bg);
		loadBackground();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key must not close the loading dialog
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Decodes the loading drawable into a new bitmap on each call and shows it scaled to fill the
	 * view with CENTER_CROP. The view is left untouched when it is missing or the bitmap is null
	 * or already recycled.
	 */
	public void loadBackground() {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
		if (loadingBg != null) {
			loadingBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
				loadingBg.setImageBitmap(loadingBitmap);
			}
		}
		
	}
	
	@Override
	public void dismiss() {
		// The bitmaps are recycled before the dialog closes to free their pixel memory, and each
		// field is checked for null first.
		if(loadingBitmap != null) {
			loadingBitmap.recycle();
			System.gc();
		}
		if(cachedBitmap != null) {
			cachedBitmap.recycle();
		}
		System.gc();
		super.dismiss();
	}
	
	TextView caption;
	ImageView loadingBg;
	Context context;
	Bitmap loadingBitmap;
	Bitmap cachedBitmap;
}
