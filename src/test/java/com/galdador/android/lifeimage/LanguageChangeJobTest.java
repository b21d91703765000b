/*
 * Starts Main and keeps references to four arrays held by App. It then switches the resource
 * qualifiers to French, broadcasts ACTION_LOCALE_CHANGED and runs the main looper. assertNotSame
 * proves the four arrays were replaced. Two of them, plus the caption hint, are compared with the
 * French resources.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A system locale change reloads the strings and arrays App holds. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeJobTest {

	@Test
	public void localeChangeReloadsAppStringsAndArrays() {
		Host.startMain();
		String[] months = App.calendarMonths, weather = App.weatherConditions;
		String[] photoExif = App.photoExifInfo, videoExif = App.videoExifInfo;

		// the device's language changes: the system broadcasts it
		RuntimeEnvironment.setQualifiers("fr-rFR");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Delivers the queued broadcast to the app's receiver on the main thread.
		ShadowLooper.idleMainLooper();

		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("fr", res.getConfiguration().getLocales().get(0).getLanguage());
		assertNotSame(months, App.calendarMonths);
		assertNotSame(weather, App.weatherConditions);
		assertNotSame(photoExif, App.photoExifInfo);
		assertNotSame(videoExif, App.videoExifInfo);
		assertArrayEquals(res.getStringArray(R.array.calender_mons), App.calendarMonths);
		assertArrayEquals(res.getStringArray(R.array.weather_condiction), App.weatherConditions);
		assertEquals(res.getString(R.string.input_caption), App.captionHint);
	}
}
