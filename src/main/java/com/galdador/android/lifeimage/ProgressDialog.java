/*
 * Non-cancelable progress dialog: updateProgress moves the bar and posts the value to a
 * ProgressHandler, which shows the stored message followed by the percentage.
 */
package com.galdador.android.lifeimage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {
    ProgressBar progressBar = null;
    TextView messageView = null;
    Handler handler = null;
    String message = "";
    Context context = null;

    public ProgressDialog(Context context) {

        super(context, R.style.ProcessStyleDialog);
        this.context = context;
    }

    /**
     * The views and handler are created in onCreate, so call this only after the dialog has been
     * shown; before that these fields are null.
     */
    public void updateProgress(int position) {
        progressBar.setProgress(position);
        Message message = new Message();
        message.arg1 = position;
        handler.sendMessage(message);
    }

    /**
     * This only stores the prefix; the text view changes on the next updateProgress.
     */
    public void setMessage(String m) {
        message = m;
    }

    @Override
    public void dismiss(){
    	App.layoutController.setVisible(false);    	
    	super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(false);

        setContentView(R.layout.backup_progress);

        progressBar = (ProgressBar) findViewById(R.id.select_ablum_load);

        messageView = (TextView) findViewById(R.id.select_ablum_load_text);

        handler = new ProgressHandler(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the base handler keeps the back key from closing the
        // dialog, just as outside touches are disabled in onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
