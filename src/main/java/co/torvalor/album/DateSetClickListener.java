/*
 * Positive-button handler for DataCache's date picker: it rebuilds the picked day with the time
 * suffix, parses it with the file date pattern, rejects a moment later than now with a toast and
 * onDismissed, and otherwise passes the date to onDateChosen.
 */
package co.torvalor.album;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.galdador.android.lifeimage.R;

import java.util.Date;

class DateSetClickListener implements android.content.DialogInterface.OnClickListener {
    final DataCache owner;

    private final DatePicker datePicker;

    private final DateCallback callback;
    private final String timeSuffix;

    DateSetClickListener(DataCache dataCache, DatePicker datepicker, String timeSuffix, DateCallback callback) {
        owner = dataCache;
        datePicker = datepicker;
        this.timeSuffix = timeSuffix;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Set before anything else, so the flag is true even when the date is then rejected.
        owner.dateChosen = true;
        datePicker.clearFocus();
        StringBuilder dateBuilder = new StringBuilder();
        // getMonth is 0-based, hence the +1. Month index 6, day 4 and suffix "-14-05-09" give
        // year-7-4-14-05-09; the unpadded fields still parse because dashes separate them.
        dateBuilder.append(datePicker.getYear()).append("-").append(datePicker.getMonth() + 1).append("-").append(datePicker.getDayOfMonth()).append(timeSuffix);
        String chosenDate = dateBuilder.toString();
        Date dateChosen = DataCache.parseFileDate(chosenDate);
        // The time part comes from when the picker opened, so today's date is accepted and only
        // later days fail.
        if (dateChosen.after(new Date(System.currentTimeMillis()))) {
            String futureDateText = owner.context.getString(R.string.future_date);
            String displayDate = owner.displayDateFormat.format(dateChosen);
            String message = displayDate + " " + futureDateText;
            Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
            if (callback != null) callback.onDismissed();
        } else {
            if (callback != null) callback.onDateChosen(dateChosen);
        }
    }
}
