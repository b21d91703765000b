/*
 * A settings screen built from the setting XML resource. onCreate sets a custom action-bar title
 * view, loads the label arrays and looks up each preference by key. initPreferences then copies
 * stored values from the default SharedPreferences into summaries and switches and attaches the
 * click listeners. Each list preference stores an integer index as a string; onPreferenceChange
 * parses it, updates the summary and value, and for the share grid also repaginates through
 * App.layoutController. The static getters read the same preferences for other code, and onResume
 * and onPause keep App.inForeground in step with this screen.
 */
package co.torvalor.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.torvalor.info.BuildInfo;
import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

public class SettingAcer extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Display labels for the three lists, indexed by each list's stored value.
	 */
	String[] modeNames;
	String[] arrySizeNames;
	String[] shareSizeNames;

	private ListPreference modePref;
	private ListPreference arrySizePref;
	private ListPreference sharePref;
	private SwitchPreference timelinePref;
	private SwitchPreference cameraShortcutPref;
	private PreferenceScreen clearDataPref;
	private PreferenceScreen infoPref;
	private PreferenceScreen licensePref;

	/**
	 * commit writes synchronously. initPreferences writes back the value it just read, so
	 * afterwards the key is present, and it holds false if it was never set.
	 */
	private void saveAcerCloud(boolean isChecked) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("acer_cloud_preference", isChecked).commit();
	}

	private void setTimelineChecked(boolean isChecked) {
		timelinePref.setChecked(isChecked);
	}

	private void setCameraShortcutChecked(boolean isChecked) {
		cameraShortcutPref.setChecked(isChecked);
	}

	/**
	 * The index must lie within modeNames; the summary shows its label, and setValueIndex stores
	 * the matching entry value.
	 */
	private void updateMode(int nModeIndex) {
		modePref.setSummary(modeNames[nModeIndex]);
		modePref.setValueIndex(nModeIndex);
	}

	private void updateArrySize(int nArrysIndex) {
		arrySizePref.setSummary(arrySizeNames[nArrysIndex]);
		arrySizePref.setValueIndex(nArrysIndex);
	}

	private void updateShareGrid(int nShareIndex) {
		sharePref.setSummary(shareSizeNames[nShareIndex]);
		sharePref.setValueIndex(nShareIndex);
	}

	/**
	 * Uses every preference field, so it must run after the lookups in onCreate.
	 */
	private void initPreferences() {
		int nMode = getMode(this);
		updateMode(nMode);

		int nArrySize = getArrySize(this);
		updateArrySize(nArrySize);

		int nShareGrid = getShareGrid(this);
		updateShareGrid(nShareGrid);

		setTimelineChecked(isTimelineEnabled());
		setCameraShortcutChecked(isCameraShortcutEnabled());
		saveAcerCloud(isAcerCloudEnabled(this));
		
		clearDataPref.setOnPreferenceClickListener(new ClearDataListener(this));
		licensePref.setOnPreferenceClickListener(new LicenseListener(this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			// The inflated view takes the place of the title, which the lines below hide.
			View actionView = getLayoutInflater().inflate(R.layout.setting_name, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			actionBar.setCustomView(actionView, params);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		modeNames = getResources().getStringArray(R.array.set_mode);
		arrySizeNames = getResources().getStringArray(R.array.set_arry_size);
		shareSizeNames = getResources().getStringArray(R.array.set_share_size);
		// Only the three list preferences report changes to this activity; the switches get no
		// change listener here.
		modePref = (ListPreference) this.findPreference("mode");
		modePref.setOnPreferenceChangeListener(this);
		arrySizePref = (ListPreference) this.findPreference("arry_size");
		arrySizePref.setOnPreferenceChangeListener(this);
		sharePref = (ListPreference) this.findPreference("share_grid");
		sharePref.setOnPreferenceChangeListener(this);
		timelinePref = (SwitchPreference) this.findPreference("timeline_preference");
		cameraShortcutPref = (SwitchPreference) this.findPreference("camera_shortcut_preference");
		clearDataPref = (PreferenceScreen) this.findPreference("clear_data");
		infoPref = (PreferenceScreen) this.findPreference("info");
		// The title is empty when the version lookup fails.
		infoPref.setTitle(BuildInfo.getBuildText(this));
		licensePref = (PreferenceScreen) this.findPreference("open_source_license");

		initPreferences();

		// Runs after initPreferences, which still uses the fields of the three items that are
		// removed here on phone layouts.
		if (!LayoutController.isTabletLayout()) {
			((PreferenceGroup) this.findPreference("general")).removePreference(this.findPreference("arry_size"));
			((PreferenceGroup) this.findPreference("general")).removePreference(this.findPreference("timeline_preference"));
			((PreferenceGroup) this.findPreference("general")).removePreference(this.findPreference("camera_shortcut_preference"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar up arrow closes the screen.
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		// Set before the superclass call here, and cleared before it in onPause.
		App.inForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		App.inForeground = false;
		super.onPause();
	}

	/**
	 * newValue is the chosen entry value, for example "2", which becomes index 2. Returning true
	 * lets the change be saved, and only a share grid change triggers repagination.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == modePref) {
			updateMode(Integer.parseInt(newValue.toString()));
		} else if (preference == arrySizePref) {
			updateArrySize(Integer.parseInt(newValue.toString()));
		} else if (preference == sharePref) {
			updateShareGrid(Integer.parseInt(newValue.toString()));
			App.layoutController.updatePagingAll();
		}
		return true;
	}

	/**
	 * A missing key reads "0" and gives 0. A non-string value or non-numeric text is caught and
	 * also gives 0.
	 */
	public static int getMode(Context context) {
		int nMode = 0;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			CharSequence sVal = prefs.getString("mode", "0");
			nMode = Integer.parseInt((String) sVal);
		} catch (Exception e) {
		}
		return nMode;
	}

	/**
	 * A missing key reads "4" and gives 4, while a parse or cast failure gives 3, so the two
	 * fallbacks differ.
	 */
	public static int getArrySize(Context context) {
		int nArrySize = 3;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			CharSequence sVal = prefs.getString("arry_size", "4");
			nArrySize = Integer.parseInt((String) sVal);
		} catch (Exception e) {
		}
		return nArrySize;
	}

	/**
	 * A missing key gives 0, and a parse or cast failure gives 3.
	 */
	public static int getShareGrid(Context context) {
		int nShareGrid = 3;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			CharSequence sVal = prefs.getString("share_grid", "0");
			nShareGrid = Integer.parseInt((String) sVal);
		} catch (Exception e) {
		}
		return nShareGrid;
	}

	/**
	 * Reads through App.instance rather than a passed context, and is on by default.
	 */
	public static boolean isTimelineEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
		return prefs.getBoolean("timeline_preference", true);
	}

	public static boolean isCameraShortcutEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
		return prefs.getBoolean("camera_shortcut_preference", true);
	}

	public static boolean isTimelineCollapsedByDefault() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
		return prefs.getBoolean("timeline_collapsed_preference", false);
	}

	public static boolean isAcerCloudEnabled(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean("acer_cloud_preference", false);
	}

	/**
	 * Maps the array-size index to a grid: 0 to {1,1}, 1 to {2,2}, 2 to {4,4} and 3 to {2,2,0}.
	 * Any other value, such as 4, returns null.
	 */
	public static int[] getGridSize(Context context) {
		int[] nGridSize = null;
		try {
			int nArrySize = getArrySize(context);
			switch (nArrySize) {
			case 0:
				nGridSize = new int[] { 1, 1 };
				break;
			case 1:
				nGridSize = new int[] { 2, 2 };
				break;
			case 2:
				nGridSize = new int[] { 4, 4 };
				break;
			case 3:
				nGridSize = new int[] { 2, 2, 0 };
				break;
			}
		} catch (Exception e) {
		}
		return nGridSize;
	}

}
