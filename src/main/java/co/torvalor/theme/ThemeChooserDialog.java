/*
 * Lets the user pick a background theme and a photo frame from two horizontal strips, and stores
 * the choice. The selection is kept twice: by theme name and frame index in the "ThemeState"
 * preferences, and as "name;frame" text in a "setting" file. loadSelection tries the preferences,
 * then the file, then 0. onCreate loads the stored pair into both the selected and initial fields,
 * builds the strips whose click listeners change the selected fields, and wires the cancel and OK
 * listeners. dismiss hides the app's layout controller whenever the dialog closes.
 */
package co.torvalor.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ThemeChooserDialog extends Dialog {

    /**
     * Turns a stored integer theme number into a name, which indexOfTheme then maps to an index.
     */
    static String[] legacyThemeNames = {"yellow_banded", "brown_sand", "grey_twill", "pink_grid", "yellow_lattice", "pure_white"};
    /**
     * Index i must name the same theme as themeBackgrounds[i] and themeIcons[i], because saved
     * names are turned back into indexes through this array.
     */
    static String[] themeNames = {"yellow_banded", "brown_sand", "grey_twill", "pink_grid", "yellow_lattice", "pure_white"};

    static int[] themeBackgrounds = {R.drawable.theme_bg_yellow_banded, R.drawable.theme_bg_brown_sand, R.drawable.theme_bg_grey_twill, R.drawable.theme_bg_pink_grid, R.drawable.theme_bg_yellow_lattice, R.drawable.theme_bg_pure_white};
    static int[] themeIcons = {R.drawable.theme_icon_yellow_banded, R.drawable.theme_icon_brown_sand, R.drawable.theme_icon_grey_twill, R.drawable.theme_icon_pink_grid, R.drawable.theme_icon_yellow_lattice, R.drawable.theme_icon_pure_white};
    /**
     * Shared with the theme adapter. onCreate rewrites every entry from the loaded selection, so
     * the true at index 0 lasts only until then.
     */
    boolean[] themeChecked = new boolean[]{true, false, false, false, false, false};
    int[] frameResIds = new int[]{R.drawable.photo_frame_0, R.drawable.photo_frame_1, R.drawable.photo_frame_2, R.drawable.photo_frame_3};
    /**
     * One flag per entry of frameResIds, rewritten the same way in onCreate.
     */
    boolean[] frameChecked = new boolean[]{true, false, false, false};
    int cursor = 0;
    boolean changed = false;
    Context context;
    ThemeChooserCallback callback;
    int selectedTheme = 0;
    int selectedFrame = 0;
    /**
     * The initial fields hold the pair loaded in onCreate, and OkClickListener compares the
     * selected fields against them.
     */
    int initialTheme = 0;
    int initialFrame = 0;

    public ThemeChooserDialog(Context context, ThemeChooserCallback callback) {
        super(context, R.style.WriteStyleDialog);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Works without a dialog instance because it goes through loadSelection. A stored "grey_twill"
     * returns themeBackgrounds[2].
     */
    public static int currentBackground() {
        return themeBackgrounds[savedThemeIndex()];
    }

    /**
     * Needs an exact, case-sensitive match: "pink_grid" gives 3, while "Pink_grid", null and the
     * empty string give -1.
     */
    static int indexOfTheme(String themeName) {
        if (themeName == null || themeName.isEmpty()) return -1;
        for (int i = 0; i < themeNames.length; i++) {
            if (themeName.compareTo(themeNames[i]) == 0) return i;
        }
        return -1;
    }

    /**
     * Writes the file first and then the preferences, and commit writes the preferences
     * synchronously. themeIndex must be between 0 and 5, since it indexes themeNames.
     */
    public static void saveSelection(int themeIndex, int frameIndex) {
        writeSettingFile(themeIndex, frameIndex);
        SharedPreferences prefs = App.instance.getSharedPreferences("ThemeState", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("selectedThemeName", themeNames[themeIndex]);
        edit.putInt("selectedFrameIndex", frameIndex);
        edit.commit();
    }

    public static int savedThemeIndex() {
        return loadSelection()[0];
    }

    /**
     * Replaces the file's content, for example with "brown_sand;3" for theme 1 and frame 3. Any
     * exception is swallowed, so a failed write leaves only the preferences from saveSelection
     * updated.
     */
    public static void writeSettingFile(int themeNo, int frameIndex) {
        FileOutputStream os = null;
        try {
            File f = new File(App.lifeImageDir, "setting");
            os = new FileOutputStream(f);
            os.write((themeNames[themeNo] + ";" + frameIndex).getBytes());
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static int savedFrameIndex() {
        return loadSelection()[1];
    }

    /**
     * [0] = theme index [1] = frame index
     */
    static int[] loadSelection() {
        // The theme comes from the preference name, else the integer "selectedThemeIndex" read
        // through legacyThemeNames, else the file, else 0. The frame comes from
        // "selectedFrameIndex", else the file, else 0. Example: no preferences and a file reading
        // "pink_grid;2" gives {3, 2}, and no preferences with no file gives {0, 0}.
        SharedPreferences prefs = App.instance.getSharedPreferences("ThemeState", Context.MODE_PRIVATE);
        int rememberedThemeIndex = indexOfTheme(prefs.getString("selectedThemeName", null));
        if (rememberedThemeIndex == -1) {
            int preferenceThemeNo = prefs.getInt("selectedThemeIndex", -1);
            if (preferenceThemeNo >= 0) rememberedThemeIndex = indexOfTheme(legacyThemeNames[preferenceThemeNo]);
        }
        int rememberedFrameIndex = prefs.getInt("selectedFrameIndex", -1);

        // The file is read only while at least one value is still -1, and it fills only the
        // missing ones.
        if (rememberedThemeIndex == -1 || rememberedFrameIndex == -1) {
            int[] settingFileEntries = readSettingFile();
            if (settingFileEntries != null) {
                if (rememberedThemeIndex == -1) rememberedThemeIndex = settingFileEntries[0];
                if (rememberedFrameIndex == -1) rememberedFrameIndex = settingFileEntries[1];
            } else {
                if (rememberedThemeIndex == -1) rememberedThemeIndex = 0;
                if (rememberedFrameIndex == -1) rememberedFrameIndex = 0;
            }
        }

        return new int[] { rememberedThemeIndex, rememberedFrameIndex };
    }

    /**
     * [0] = theme index [1] = frame index
     */
    public static int[] readSettingFile() {
        // Returns null when the file is absent, cannot be read into text, or contains no ';'.
        String str = null;
        StringBuffer buffer = new StringBuffer();
        File f = new File(App.lifeImageDir, "setting");
        if (f.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
                while (true) {
                    // Each byte becomes one char, so the content is read as single-byte text,
                    // which fits the ASCII names writeSettingFile writes.
                    int readed = is.read();
                    if (readed == -1) {
                        is.close();
                        break;
                    }
                    buffer.append((char) readed);
                }
                str = buffer.toString();
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (str != null && str.indexOf(";") >= 0) {
            int[] ret = new int[]{0, 0};
            // Example: for "4;1", "4" is not a theme name but parses as 4, and legacyThemeNames[4]
            // is "yellow_lattice", giving {4, 1}. For "abc;x", both parts fall back to give {0,
            // 0}.
            String themeNameStr = str.substring(0, str.indexOf(";"));
            ret[0] = indexOfTheme(themeNameStr);
            if (ret[0] < 0) {
                //try legacy
                try {
                    int legacyThemeIndex = Integer.parseInt(themeNameStr);
                    ret[0] = indexOfTheme(legacyThemeNames[legacyThemeIndex]);
                } catch (NumberFormatException e) {
                    ret[0] = 0;
                }
                if (ret[0] < 0) ret[0] = 0;
            }
            try {
                // Everything after the first ';' must be a number: "pink_grid;2;9" leaves "2;9",
                // which fails to parse, so the frame becomes 0.
                ret[1] = Integer.parseInt(str.substring(str.indexOf(";") + 1, str.length()));
            } catch (NumberFormatException e) {
                ret[1] = 0;
            }
            return ret;
        }
        return null;
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also passes through dismiss, so a tap outside hides the layout controller
        // as well, although it calls no callback.
        App.layoutController.setVisible(false);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        if (LayoutController.isTabletLayout()) {
            setContentView(R.layout.choose_theme_new);
        } else {
            setContentView(R.layout.choose_theme_new_7);
        }
        // Selected and initial start out equal, so pressing OK without touching any item passes
        // -2002 for both.
        int[] currentSelection = loadSelection();
        selectedTheme = currentSelection[0];
        selectedFrame = currentSelection[1];
        initialTheme = currentSelection[0];
        initialFrame = currentSelection[1];
        ThemeOptionAdapter chooseThemeAdapter = new ThemeOptionAdapter(context, themeIcons, themeChecked, false);
        MyScrollView themeScroll = (MyScrollView) findViewById(R.id.choose_theme_scroll);
        LinearLayout themeList = (LinearLayout) findViewById(R.id.hsView_theme_cantainer);
        // This pass sets themeChecked, which the adapter was given, before the next loop builds
        // the views that are actually added to the strip.
        for (int i = 0; i < themeIcons.length; i++) {
            View item = chooseThemeAdapter.getView(i, null, null);
            LinearLayout cantainer = (LinearLayout) item.findViewById(R.id.frame_img_cantainer);
            if (selectedTheme == i) {
                cantainer.setBackgroundResource(R.drawable.theme_frame_bg);
                themeChecked[i] = true;
            } else {
                themeChecked[i] = false;
                cantainer.setBackgroundColor(0x00FFFFFF);
            }
        }
        for (int i = 0; i < themeIcons.length; i++) {
            View v = chooseThemeAdapter.getView(i, null, null);
            // The string tag carries the index that ThemeItemClickListener parses back with
            // Integer.parseInt.
            v.setTag("" + i);
            v.setOnClickListener(new ThemeItemClickListener(this, themeList));
            themeList.addView(v);
        }
        // With six themes, indexes 3 to 5 trigger a scroll to the strip's right end. The short
        // delay lets the strip be laid out first, so ThemeScrollRunnable reads real widths.
        if (selectedTheme >= themeNames.length / 2) new Handler().postDelayed(new ThemeScrollRunnable(this, themeList, themeScroll), 5);
        // frame
        LinearLayout framList = (LinearLayout) findViewById(R.id.hsView_frame_cantainer);
        ThemeOptionAdapter chooseFrameAdapter = new ThemeOptionAdapter(context, frameResIds, frameChecked, true);
        // Same two passes as the theme strip: first frameChecked is set from selectedFrame, then
        // tagged views with FrameItemClickListener are added.
        for (int i = 0; i < frameResIds.length; i++) {
            View item = chooseFrameAdapter.getView(i, null, null);
            LinearLayout cantainer = (LinearLayout) item.findViewById(R.id.frame_img_cantainer);
            if (selectedFrame == i) {
                cantainer.setBackgroundResource(R.drawable.theme_frame_bg);
                frameChecked[i] = true;
            } else {
                frameChecked[i] = false;
                cantainer.setBackgroundColor(0x00FFFFFF);
            }
        }
        for (int i = 0; i < frameResIds.length; i++) {
            View v = chooseFrameAdapter.getView(i, null, null);
            v.setTag("" + i);
            v.setOnClickListener(new FrameItemClickListener(this, framList));
            framList.addView(v);
        }
        Button cancel = (Button) findViewById(R.id.choose_theme_btn_cancel);
        Button ok = (Button) findViewById(R.id.choose_theme_btn_ok);
        cancel.setOnClickListener(new CancelClickListener(this));
        ok.setOnClickListener(new OkClickListener(this));
    }
}
