/*
 * Opens the settings screen from Main's more menu and captures the for-result intent Main starts.
 * It builds SettingAcer from that intent and changes preferences by tapping their list rows and
 * picking dialog items. It checks the licence dialog and that cancelling clear data keeps every
 * album. Finally it finishes the settings screen, returns RESULT_CANCELED to Main and reads the
 * saved values back through SettingAcer's static getters. clickPref and choose idle the main
 * looper after each tap so dialogs and saves happen before the next step.
 */
package co.torvalor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** more → setting; each preference is saved and read back by the app (tablet screen: all preferences shown). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land")
public class SettingsJobTest {

    /** Taps the preference's row in the settings list. */
    static void clickPref(PreferenceActivity a, String key) {
        ListView list = a.getListView();
        Preference p = a.findPreference(key);
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Rows are matched by identity with the Preference object, not by title; a preference
            // with no row in the list fails the test.
            if (ad.getItem(i) == p) {
                list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no row for " + key);
    }

    static void choose(PreferenceActivity a, String key, int index) {
        clickPref(a, key);
        // Picks the item at the given position in the dialog the row opened; index 1 is its second
        // entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsAreSavedAndReadByTheApp() {
        Main main = Host.startMain().get();
        View timeline = main.findViewById(R.id.timeline_layout);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        int albums = App.layoutController.getItemCount();

        main.getWindow().getDecorView().findViewById(R.id.action_more).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.tap(menu.getContentView().findViewById(R.id.action_setting), 2, 2);
        // The next activity Main started for a result supplies the intent used to build the
        // settings screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingAcer.class.getName(), started.intent.getComponent().getClassName());

        // The started activity is not launched on its own, so it is built and taken through setup
        // from the captured intent.
        SettingAcer settings = Robolectric.buildActivity(SettingAcer.class, started.intent).setup().get();
        assertEquals("Version 1.0", settings.findPreference("info").getTitle().toString());
        // Mode index 1 later shows as the "Browse" summary and reads back as getMode 1; grid size
        // index 1 reads back as a first grid value of 2.
        choose(settings, "mode", 1);
        choose(settings, "arry_size", 1);
        choose(settings, "share_grid", 1);
        // One tap on each of these switch rows is later read back as the timeline hidden and the
        // camera shortcut off.
        clickPref(settings, "timeline_preference");
        clickPref(settings, "camera_shortcut_preference");
        assertEquals("Browse", settings.findPreference("mode").getSummary().toString());

        clickPref(settings, "open_source_license");
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        WebView page = (WebView) shadowOf(licence).getView();
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
        licence.dismiss();

        // clear data asks first: cancelling keeps every album
        clickPref(settings, "clear_data");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The negative button cancels the clear, so the settings screen stays open and the album
        // count is unchanged.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isFinishing());
        assertEquals(albums, App.layoutController.getItemCount());

        settings.finish();
        // Main receives RESULT_CANCELED with no data, yet the timeline still becomes GONE, so Main
        // applies the saved preferences on any result.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, timeline.getVisibility());
        assertEquals(1, SettingAcer.getMode(main));
        assertEquals(2, SettingAcer.getGridSize(main)[0]);
        assertEquals(1, SettingAcer.getShareGrid(main));
        assertFalse(SettingAcer.isCameraShortcutEnabled());
    }
}
