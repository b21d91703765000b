/*
 * Opens a cancelable confirmation dialog over the settings activity when the clear-data preference
 * is clicked. Confirming goes to ClearDataConfirmListener, and cancel just closes the dialog.
 */
package co.torvalor.setting;

import android.app.AlertDialog;
import android.preference.Preference;

import com.galdador.android.lifeimage.R;

class ClearDataListener implements Preference.OnPreferenceClickListener {
	final SettingAcer parent;
	
    ClearDataListener(SettingAcer s) {
        parent = s;
    }
    
	@Override
	public boolean onPreferenceClick(Preference preference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(R.string.clear_data_title);
		builder
			.setMessage(R.string.confirm_clear_data)
			.setCancelable(true)
			.setPositiveButton(R.string.confirm, new ClearDataConfirmListener(this))
			.setNegativeButton(R.string.cancel, null);
		
		builder.create().show();
		// Returning false leaves the click unhandled, so the preference's default handling also
		// runs.
		return false;
	}
}
