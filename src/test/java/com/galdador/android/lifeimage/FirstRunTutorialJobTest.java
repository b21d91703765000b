package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import co.torvalor.camera.CameraRecordView;
import co.torvalor.firsttime.BackdropView;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Each first-run hint is shown once, on the first use of its step (FirstTimeTracker). */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTutorialJobTest {

	@Test
	public void editModeHintAndCameraTipShowOnlyOnTheirFirstUse() {
		Main main = Host.startMain().get();
		View mode = main.getActionBar().getCustomView().findViewById(R.id.action_mode);
		View root = main.getWindow().getDecorView();
		boolean editing = main.isEditMode();

		// the first switch into edit mode shows the step's hint
		if (editing) {
			mode.performClick();
			ShadowLooper.idleMainLooper();
		}
		int before = count(root, BackdropView.class);
		mode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, count(root, BackdropView.class));
		assertFalse(main.getSharedPreferences("FirstState", Context.MODE_PRIVATE).getBoolean("isFirstTimeStepSeven", true));

		// leaving edit mode takes it away, and entering again doesn't show it again
		mode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before, count(root, BackdropView.class));
		mode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before, count(root, BackdropView.class));

		// the camera's tip shows when it opens the first time, not again
		for (int open = 0; open < 2; open++) {
			Host.tapInAddMenu(main, R.id.action_camera);
			ShadowLooper.idleMainLooper();
			assertNotNull(Host.find(root, CameraRecordView.class));
			ArrayList<View> tips = new ArrayList<>();
			root.findViewsWithText(tips, main.getString(R.string.first_time_step2), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(open == 0 ? 1 : 0, tips.size());
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowLooper.idleMainLooper();
		}
	}

	private static int count(View v, Class<?> type) {
		int n = type.isInstance(v) ? 1 : 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += count(((ViewGroup) v).getChildAt(i), type);
			}
		}
		return n;
	}
}
