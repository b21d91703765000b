/*
 * Reacts to external media being removed or mounted; other actions are ignored. On eject it clears
 * App.ready, shows a toast if the app is in front, and replaces the copy hint with a no-card hint
 * when copies are queued. On mount it sets App.ready, removes that hint and requests copying again
 * for queued pairs.
 */
package com.galdador.android.lifeimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class UsbBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            App.ready = false;

            if (App.inForeground) {
                Toast.makeText(context, R.string.sdcard_eject, Toast.LENGTH_SHORT).show();
            }

            long wait = 0;
            boolean front = true;
            App.dataCache.hideHint(wait, front);

            // Pairs stay pending here because FileCopyTask re-enqueues copies that fail.
            if (FileCopyTask.getPendingCount() > 0) {
                App.dataCache.showNoSdHint(wait, front);
            }

        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            App.ready = true;

            long wait = 0;
            boolean front = true;
            App.dataCache.hideNoSdHint(wait, front);

            if (FileCopyTask.getPendingCount() > 0) {
                App.dataCache.requestCopy(wait, front);
            }
        }
    }
}
