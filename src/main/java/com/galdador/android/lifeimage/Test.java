/*
 * Standalone activity that attaches the shared GL display to R.layout.test, routes its frame
 * messages to a DisplayHandler, wires five buttons to scroll, alpha and save listeners, and on
 * creation asks the picture manager for a 640×400 scaled bitmap of one fixed file.
 */
package com.galdador.android.lifeimage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import co.torvalor.listener.OnDetachListener;
import co.torvalor.listener.WindowCallbackWrapper;

public class Test extends Activity {

	
	Handler frameHandler = new DisplayHandler(this);

    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.test);
		
		// Created with the application context, fully transparent, and never added to any layout.
		EditText tester = new EditText(App.instance);
		tester.setAlpha(0);
		tester.setText("1234567890");
		
		WindowCallbackWrapper.attach(this, (OnDetachListener) this.getApplication());
		
		App.displayController.attachView(this, R.id.opengl).setHandler(frameHandler);
		
		findViewById(R.id.Up).setOnClickListener(new ScrollUpClickListener(this));
		findViewById(R.id.Down).setOnClickListener(new ScrollDownClickListener(this));
		findViewById(R.id.Half).setOnClickListener(new HalfAlphaClickListener(this));
		findViewById(R.id.Full).setOnClickListener(new FullAlphaClickListener(this));
		findViewById(R.id.Save).setOnClickListener(new AlbumClickListener(this));
		
		// Runs synchronously inside onCreate, and the returned bitmap is not kept.
		App.pictureManager.getEntryByPath("/mnt/sdcard/Pictures/D.jpg", null, null).source.getScaledManager(640, 400,100).getBitmap(this.getClass().getName(), 1);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
