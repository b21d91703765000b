/*
 * Shows, updates and cancels a single notification under id 18, so each call replaces or removes
 * that same entry. updateProgress sets the custom view's bar against a maximum of 100, sets its
 * text, and re-posts.
 */
package co.torvalor.album;

import android.app.Notification;
import android.app.NotificationManager;

import com.galdador.android.lifeimage.R;

public class ImportNotifier {
    private Notification notification;
    private NotificationManager notificationManager;

    public void cancel() {
        this.notificationManager.cancel(18);
    }

    public void show() {
        this.notificationManager.notify(18, this.notification);
    }

    public void updateProgress(int amount, String msg) {
        this.notification.contentView.setProgressBar(R.id.pb, 100, amount, false);
        this.notification.contentView.setTextViewText(R.id.tv, msg);
        this.notificationManager.notify(18, this.notification);
    }
}
