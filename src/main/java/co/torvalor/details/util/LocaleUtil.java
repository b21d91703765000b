/*
 * Returns the JVM default locale's string form, such as "en_US".
 */
package co.torvalor.details.util;

import java.util.Locale;

public class LocaleUtil {
	public static String getLocale(){
		Locale locale = Locale.getDefault();
		return locale.toString();
	}
}
