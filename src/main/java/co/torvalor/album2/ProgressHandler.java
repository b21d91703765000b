/*
 * Turns the value in arg1 into label text, e.g. 45 becomes "45%". It runs on the looper of the
 * thread that created it, which is ProgressDialog.onCreate's thread.
 */
package co.torvalor.album2;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler
{
	final ProgressDialog dialog;

	ProgressHandler(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		String str = Integer.toString(msg.arg1);
		str = new StringBuffer().append(str).append("%").toString();
		dialog.label.setText(str);
		dialog.label.postInvalidate();
	}
}
