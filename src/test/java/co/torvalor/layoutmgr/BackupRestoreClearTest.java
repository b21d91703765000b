package co.torvalor.layoutmgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import co.torvalor.setting.SettingAcer;
import co.torvalor.storage.FileUtil;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * more → backup / restore (confirm, progress) and settings → clear data, with the removable SD card as device state.
 * The app was started by another app's share: its photos come back once, in their own album.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreClearTest {

    /** The removable card: the first of the paths FileUtil probes that this machine lets the test create. */
    private File card;

    @After
    public void removeCard() {
        if (card != null) FileUtil.deleteDirectory(card.getPath());
    }

    @Test
    public void backupRestoreAndClearDataGoThroughTheSdCard() throws Exception {
        ActivityController<Main> controller = Host.launchShare("IMG_1.jpg", "IMG_2.jpg");
        Main main = controller.get();
        LayoutController lc = App.layoutController;
        assertTrue(Host.idleUntil(() -> lc.getItemCount() == 2 && lc.getAlbum(0).isReady(), 20000));
        String name = lc.getAlbum(0).getAlbumName();
        String shared = lc.getAlbum(1).getAlbumName();
        File local = new File(App.lifeImageDir + "/Albums/" + name + "/Photo/image_tutorial_1.jpg");

        // No card: backup gives its message.
        assertNull("a probed SD card path already exists on this machine", FileUtil.getExternalStoragePath());
        tapMenu(main, R.id.action_backup);
        assertEquals(main.getString(R.string.no_sd), ShadowToast.getTextOfLatestToast());

        // Insert the card, then back up: the album lands in the card's LifeImage folder.
        for (String path : new String[] {"/mnt/external_sd", "/storage/sdcard1", "/mnt/sdcard/external_sd", "/mnt/sdcard/external_sdcard"}) {
            if (new File(path).mkdirs()) { card = new File(path); break; }
        }
        assertNotNull("none of FileUtil's SD card paths can be created on this machine", card);
        ShadowStatFs.registerStats(FileUtil.getExternalStoragePath(), 100000, 90000, 90000);
        tapMenu(main, R.id.action_backup);
        String success = main.getString(R.string.backup_success);
        assertTrue(Host.idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()), 20000));
        File backup = new File(card, "LifeImage/" + name);
        assertTrue(new File(backup, "Album.htm").isFile());
        assertEquals(local.length(), new File(backup, "Photo/image_tutorial_1.jpg").length());

        // Restore asks first, then copies the albums back and reloads them.
        assertTrue(local.delete());
        tapMenu(main, R.id.action_restore);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.restore_backup_alert_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return local.isFile() && lc.getItemCount() >= 2 && lc.getAlbum(0).isReady(); }, 20000));
        Map<String, Integer> restored = new HashMap<>();
        for (int i = 0; i < lc.getItemCount(); i++) restored.put(lc.getAlbum(i).getAlbumName(), lc.getAlbum(i).getLayoutCount());
        // albums made in one second may come back in either order
        assertEquals(Map.of(name, 6, shared, 2), restored);

        // Settings → clear data asks, then deletes the albums and starts afresh.
        tapMenu(main, R.id.action_setting);
        SettingAcer settings = Robolectric.buildActivity(SettingAcer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == settings.findPreference("clear_data")) list.performItemClick(null, i, i);
        }
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.confirm_clear_data), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        assertEquals(main.getString(R.string.clearing_data), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.idleUntil(() -> { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return !new File(App.lifeImageDir + "/Albums/" + name).exists() && lc.getItemCount() == 1; }, 20000));
        assertTrue(new File(App.lifeImageDir, ".nomedia").exists());
        assertNotEquals(name, lc.getAlbum(0).getAlbumName());
    }

    /** Opens the "more" popup from the action bar and taps one of its items. */
    private static void tapMenu(Main main, int id) {
        main.findViewById(R.id.action_more).performClick();
        ShadowLooper.idleMainLooper();
        View item = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, item.getWidth() / 2f, item.getHeight() / 2f, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, item.getWidth() / 2f, item.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }
}
