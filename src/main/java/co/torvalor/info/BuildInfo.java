/*
 * Formats a string resource with the installed package's version name to label the build info, and
 * returns an empty string if anything along the way throws.
 */
package co.torvalor.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

public class BuildInfo {
	/**
	 * Reads through the global App instance, not through the caller's context.
	 */
	private static String getVersionName() throws PackageManager.NameNotFoundException {
		String verisonName = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionName;
		return verisonName;
	}

	public static String getBuildText(Context context) {

		String buildText = "";

		try {
			buildText = context.getString(R.string.info_build_verison, getVersionName());
		} catch (Exception e) {
		}

		return buildText;
	}
}
