/*
 * Checks the template flow: a background name saved under ThemeState is in use when Main starts,
 * and the theme chooser dialog reached from more → template applies a new background and frame.
 * The choice is checked in the renderer's background id, in the ThemeState preferences and in the
 * "setting" file. firstPhotoStyle finds a photo's PictureTiles, and the test keeps that same
 * object to poll, since a background task changes it after OK.
 */
package co.torvalor.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import co.torvalor.display.MyGLRenderer;
import co.torvalor.display.PictureTiles;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutItem;
import co.torvalor.layoutmgr.PhotoItem;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** more → template, pick a background and a frame, OK. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobTest {

    /**
     * Walks albums in order and each album's items in order, and returns the style of the first
     * PhotoItem whose display item and style both exist. The null check skips an album index with
     * no album. It returns null while no photo has a style yet.
     */
    static PictureTiles firstPhotoStyle() {
        for (int a = 0; a < App.layoutController.getItemCount(); a++) {
            AlbumPageLayout album = App.layoutController.getAlbum(a);
            for (int i = 0; album != null && i < album.getLayoutCount(); i++) {
                LayoutItem item = album.getLayout(i);
                if (item instanceof PhotoItem && item.displayItem != null && item.displayItem.getStyle() != null)
                    return item.displayItem.getStyle();
            }
        }
        return null;
    }

    /**
     * The ThemeState preference is committed before Main starts, so pink_grid is the background
     * from the first frame.
     */
    @Test
    public void templateAppliesAndSavesBackgroundAndFrame() throws Exception {
        // the background saved by an earlier run is in use from the start
        RuntimeEnvironment.getApplication().getSharedPreferences("ThemeState", Context.MODE_PRIVATE).edit()
                .putString("selectedThemeName", "pink_grid").commit();
        Main main = Host.startMain().get();
        assertEquals(R.drawable.theme_bg_pink_grid, MyGLRenderer.backgroundResId);
        // The photos' display styles are built after startup, so the test waits up to 10000 ms for
        // one to exist.
        assertTrue(Host.idleUntil(() -> firstPhotoStyle() != null, 10000));
        PictureTiles style = firstPhotoStyle();
        // Crop mode 0 is the state with no frame applied yet.
        assertEquals(0, style.getCropMode());
        main.getWindow().getDecorView().findViewById(R.id.action_more).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Taps the template item at (2, 2), inside the popup that the more click just opened.
        Host.tap(menu.getContentView().findViewById(R.id.action_template), 2, 2);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ThemeChooserDialog);
        ((LinearLayout) dialog.findViewById(R.id.hsView_theme_cantainer)).getChildAt(2).performClick();
        ((LinearLayout) dialog.findViewById(R.id.hsView_frame_cantainer)).getChildAt(3).performClick();
        // The test picks theme child 2, which it expects to be grey_twill, and frame child 3, then
        // confirms with OK.
        dialog.findViewById(R.id.choose_theme_btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(!dialog.isShowing());
        assertEquals(R.drawable.theme_bg_grey_twill, MyGLRenderer.backgroundResId);
        SharedPreferences prefs = main.getSharedPreferences("ThemeState", Context.MODE_PRIVATE);
        assertEquals("grey_twill", prefs.getString("selectedThemeName", null));
        assertEquals(3, prefs.getInt("selectedFrameIndex", -1));
        // frame 3 is a frame of 6 (mdpi) with its shadow, put on every photo by a background task
        assertTrue(Host.idleUntil(() -> style.getCropMode() == 1, 10000));
        assertEquals(6, style.getPadding());
        assertEquals(1, style.getFlipMode());
        // The setting file holds the theme name and frame index joined by ';', for example
        // grey_twill;3.
        assertEquals("grey_twill;3", new String(Files.readAllBytes(new File(App.lifeImageDir, "setting").toPath())));
    }
}
