/*
 * Shows the bundled license page from the app's assets in a WebView, inside a cancelable dialog
 * with a title from resources. It then centers the dialog window and sets the window's width from
 * the shorter screen side.
 */
package co.torvalor.setting;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

class LicenseListener implements Preference.OnPreferenceClickListener {
	final SettingAcer activity;
	
    LicenseListener(SettingAcer s) {
        activity = s;
    }
    
	@Override
	public boolean onPreferenceClick(Preference preference) {
		WebView webview = new WebView(activity.getApplicationContext());
		webview.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		webview.loadUrl("file:///android_asset/licenses.html");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.open_source_license_title).setView(webview)
				.setCancelable(true);

		builder.create();
		// show() builds and displays its own dialog, so the window adjusted below belongs to the
		// one on screen.
		AlertDialog _dialog = builder.show();
		Window window = _dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		window.setGravity(Gravity.CENTER);
		DisplayMetrics dm = LayoutController.getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		// Example: a 1080x1920 screen gives a minimum of 1080, so the width becomes 1026 pixels.
		lp.width = (int) (width * 0.95);// 95% of the shorter screen side
		window.setAttributes(lp);
		
		return false;
	}
}
