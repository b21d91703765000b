/*
 * Negative-button handler for the date picker built by DataCache.showDatePicker; a click only
 * tells the callback, if any, that the picker was dismissed.
 */
package co.torvalor.album;

import android.content.DialogInterface;

class DateCancelClickListener implements android.content.DialogInterface.OnClickListener {
    final DataCache owner;

    private final DateCallback callback;

    DateCancelClickListener(DataCache dataCache, DateCallback callback) {
        owner = dataCache;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onDismissed();
    }
}
