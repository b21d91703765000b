/*
 * Shows import progress as a status-bar notification built from a custom RemoteViews layout with a
 * 0 to 100 progress bar and a text line. The constructor builds it, show posts it, updateProgress
 * edits and reposts it, and cancel removes it; all use id 24, so each post replaces the previous
 * one.
 */
package co.torvalor.album;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.galdador.android.lifeimage.R;

public class ImportNotifier {

	private NotificationManager nm = null;
	private Notification n = null;
	private int progress = 0;
	public ImportNotifier(final Activity activity){
		final String ticker = activity.getString(R.string.importing_photos);
		n = new Notification(R.drawable.saving, ticker, System.currentTimeMillis());
		n.icon = R.drawable.saving;
		n.contentView = new RemoteViews(activity.getApplication()
				.getPackageName(), R.layout.mynotice_dialog);
		n.contentView.setProgressBar(R.id.pb, 100, 0, false);
		n.contentView.setTextViewText(R.id.tv, progress+"%");
		nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public void show(){
		nm.notify(24, n);
	}
	/**
	 * prog uses the bar's 0 to 100 scale, so 40 fills 40 percent; text replaces the label set at
	 * construction.
	 */
	public void updateProgress(final int prog, final String text){
		n.contentView.setProgressBar(R.id.pb, 100, prog, false);
		n.contentView.setTextViewText(R.id.tv, text);
		nm.notify(24, n);	
	}
	public void cancel(){
		nm.cancel(24);
	}
}
