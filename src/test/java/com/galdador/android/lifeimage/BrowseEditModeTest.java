/*
 * Checks the two modes: with the "mode" preference set to 1 Main starts in browse, and each click
 * on the mode button toggles edit mode, the layout controller's state, the actions bar and the
 * button icon together.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start mode comes from the setting "mode"; tapping action_mode switches the bar and LayoutController. */
@RunWith(RobolectricTestRunner.class)
public class BrowseEditModeTest {

	@Test
	public void modeButtonSwitchesBetweenBrowseAndEdit() throws Exception {
		// the user chose "browse" (1) as the start mode in the settings
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("mode", "1").commit();
		Main main = Host.startMain().get();
		View actions = main.actionsLayout;
		assertFalse(main.isEditMode());
		assertTrue(App.layoutController.isSelectingState());
		assertEquals(View.GONE, actions.getVisibility());
		// In browse the button shows ic_edit, the icon of the mode a click switches to.
		assertEquals(R.drawable.ic_edit, shadowOf(Main.modeButton.getDrawable()).getCreatedFromResId());

		Main.modeButton.performClick();
		// One second of looper time lets the posted mode change finish before the checks.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(main.isEditMode());
		assertTrue(App.layoutController.isEditingState());
		assertEquals(View.VISIBLE, actions.getVisibility());
		// In edit mode the actions bar is visible and the button shows ic_browse.
		assertEquals(R.drawable.ic_browse, shadowOf(Main.modeButton.getDrawable()).getCreatedFromResId());

		// A second click returns every checked value to its browse state.
		Main.modeButton.performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(main.isEditMode());
		assertTrue(App.layoutController.isSelectingState());
		assertEquals(View.GONE, actions.getVisibility());
		assertEquals(R.drawable.ic_edit, shadowOf(Main.modeButton.getDrawable()).getCreatedFromResId());
	}
}
