/*
 * Modal progress dialog for an import, driven from outside through updateProgress. Its cancel
 * button goes through ImportCancelClickListener, which asks for confirmation and reports the
 * choice to the StateListener given to the constructor. The views and the text handler only exist
 * after onCreate, so updates sent before then are dropped.
 */
package com.galdador.android.lifeimage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ImportProgressDialog extends Dialog {

	public ImportProgressDialog(Context context,StateListener listener) {
		super(context,R.style.WriteStyleDialog);
		this.context = context;
		this.callback = listener;
	}

	/**
	 * The bar is set directly while the text travels through the handler under the key "text", and
	 * each part is skipped while its target is still null.
	 */
	public void updateProgress(int progress,String message) {
		if ( progressBar!=null ) {
			progressBar.setProgress(progress);
		}
		if ( handler!=null ) {
			Message msg = Message.obtain();
	    	Bundle b = new Bundle();
	    	b.putString("text", message);
	    	msg.setData(b);
	    	handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is not passed to the superclass, so it does not close the dialog; leaving goes
		// through the cancel button and its confirmation instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.import_progress);
		progressBar = (ProgressBar) findViewById(R.id.select_ablum_load);
		progressText = (TextView) findViewById(R.id.select_ablum_load_text);

		cancelButton = (Button) findViewById(R.id.import_btn_cancel);
		cancelButton.setOnClickListener(cancelClickListener);
		progressBar.setMax(100);
		// The handler is created last in onCreate, so updateProgress only starts sending text once
		// the views above exist.
		handler = new TextUpdateHandler(this);
	}
	
	@Override
	public void dismiss() {
		// An open cancel confirmation is closed along with the progress dialog so it is not left
		// on screen by itself.
		if(confirmDialog!=null && confirmDialog.isShowing())
			confirmDialog.dismiss();
		super.dismiss();
	}
	
	/**
	 * This is a field initializer, so the listener exists before onCreate attaches it to the
	 * button.
	 */
	View.OnClickListener cancelClickListener = new ImportCancelClickListener(this);

	StateListener callback;
	ProgressBar progressBar;
	TextView progressText;
	Dialog confirmDialog;
	Context context;
	Button cancelButton;
	Handler handler;
}
