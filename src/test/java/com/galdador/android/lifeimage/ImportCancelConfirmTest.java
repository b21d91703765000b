package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J3: the import progress dialog's cancel button asks before it stops an import. */
@RunWith(RobolectricTestRunner.class)
public class ImportCancelConfirmTest {

	/** Cancelling an import asks first: confirm reports onCancel, decline and back report onStop. */
	@Test
	public void importCancelAsksForConfirmation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder calls = new StringBuilder();
		ImportProgressDialog progress = new ImportProgressDialog(activity, new StateListener() {
			public void onStart() { calls.append("start "); }
			public void onStop() { calls.append("stop "); }
			public void onCancel() { calls.append("cancel "); }
		});
		progress.show();
		int[] answers = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0};
		for (int answer : answers) {
			progress.findViewById(R.id.import_btn_cancel).performClick();
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(confirm.isShowing());
			assertEquals(activity.getString(R.string.import_cancel), shadowOf(confirm).getMessage().toString());
			if (answer != 0) {
				confirm.getButton(answer).performClick();
			} else {
				confirm.cancel();
			}
			ShadowLooper.idleMainLooper();
			assertFalse(confirm.isShowing());
		}
		assertEquals("start cancel start stop start stop ", calls.toString());
		assertTrue(progress.isShowing());
	}
}
