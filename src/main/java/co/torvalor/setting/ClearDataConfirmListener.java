/*
 * On confirmation, closes the settings activity (reached through the ClearDataListener's parent)
 * with SlideActivity.RESULT_CLOSE, then asks the shared layout controller to clear data.
 */
package co.torvalor.setting;

import android.content.DialogInterface;
import android.content.Intent;

import co.torvalor.slide.SlideActivity;

import com.galdador.android.lifeimage.App;

class ClearDataConfirmListener implements DialogInterface.OnClickListener {
	final ClearDataListener parent;
	
    ClearDataConfirmListener(ClearDataListener c) {
        parent = c;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		parent.parent.setResult(SlideActivity.RESULT_CLOSE, intent);
		parent.parent.finish();
		
		// finish() only schedules the close, so this call still runs.
		App.layoutController.clearData();
	}
}
