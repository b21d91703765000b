/*
 * Refreshes App's static localized strings from the receiving context's resources. onReceive never
 * checks the intent's action, so any broadcast delivered here reloads all five fields.
 */
package co.torvalor.details.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

/**
 * On a locale change, reloads the strings App holds, the same set as App.onConfigurationChanged.
 */
public class MyLanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each field gets a new array, so code still holding the old array keeps the old language
        // until it reads the field again.
        Resources resources = context.getResources();
        App.calendarMonths = resources.getStringArray(R.array.calender_mons);
        App.weatherConditions = resources.getStringArray(R.array.weather_condiction);
        App.videoExifInfo = resources.getStringArray(R.array.exif_info_video);
        App.photoExifInfo = resources.getStringArray(R.array.exif_info_photo);
        App.captionHint = resources.getString(R.string.input_caption);
    }
}
