/*
 * Shows a progress dialog that touching outside does not close: a bar running 0–100, a percentage
 * label and a cancel button that reports to a ProgressCallback. setProgress moves the bar directly
 * and also sends the value through a ProgressHandler, which writes the label. The bar and the
 * handler are created in onCreate, so setProgress works only after the dialog has been shown.
 */
package co.torvalor.album2;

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

import com.galdador.android.lifeimage.R;

public class ProgressDialog extends Dialog {

	ProgressBar progressBar;
	TextView label;
	Button cancelButton;
	ProgressCallback callback;
	Handler handler;

	View.OnClickListener cancelListener = new ProgressCancelListener(this);

	public ProgressDialog(Context context, ProgressCallback callback) {
		super(context, R.style.ProcessStyleDialog);
		this.callback = callback;
	}

	public void setProgress(int value) {

		progressBar.setProgress(value);
		Message msg = Message.obtain();
		msg.arg1 = value;
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.load_progress);

		progressBar = (ProgressBar) findViewById(R.id.select_ablum_load);
		label = (TextView) findViewById(R.id.select_ablum_load_text);

		cancelButton = (Button) findViewById(R.id.import_btn_cancel);
		cancelButton.setOnClickListener(cancelListener);

		progressBar.setMax(100);

		handler = new ProgressHandler(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back skips the default key handling; every other key still reaches it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
