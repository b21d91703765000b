/*
 * Date picker dialog that reports a cancel, such as from the back key, to its DateCallback as
 * onDismissed.
 */
package co.torvalor.album;

import android.app.DatePickerDialog;
import android.content.Context;

class DatePickerCancelDialog extends DatePickerDialog {
    final DataCache owner;

    private final DateCallback callback;

    DatePickerCancelDialog(DataCache dataCache, Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, DateCallback dateCallback) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        owner = dataCache;
        callback = dateCallback;
    }

    @Override
    public void cancel() {
        // The callback hears of the cancel before the dialog's own cancel handling runs; a null
        // callback is skipped.
        if (callback != null)
            callback.onDismissed();
        super.cancel();
    }

}
