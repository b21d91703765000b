package com.galdador.android.lifeimage;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Test support: starts the app as a user does (App, then Main) after setting the device state. */
public final class Host {

    private Host() {
    }

    public static ActivityController<Main> startMain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Another app shares photos by an ACTION_SEND_MULTIPLE that starts Main. */
    public static ActivityController<Main> launchShare(String... names) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, cameraPhotos(names));
        return Robolectric.buildActivity(Main.class, share).setup();
    }

    /** Photos taken with the camera: DCIM/Camera files with their media-store rows, as content URIs. */
    public static ArrayList<Uri> cameraPhotos(String... names) throws IOException {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dcim.mkdirs();
        MediaStoreRows.install();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            File f = new File(dcim, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            uris.add(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        }
        return uris;
    }

    /** Leaves the app and starts it again: Main closes, and a new Main loads the albums from the saved files. */
    public static ActivityController<Main> restart(ActivityController<Main> main) {
        main.pause().stop().destroy();
        return startMain();
    }

    /** Runs the main looper until the app's worker threads have made the condition true. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The first shown view of the type in the tree, depth first. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Sends one touch event to the view, as a finger does. */
    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger's tap at (x, y) on the view; then the main looper runs what is due. */
    public static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** In edit mode, opens the action bar's "add" popup and taps its entry with the id. */
    public static void tapInAddMenu(Main main, int id) {
        if (!main.isEditMode()) {
            Main.modeButton.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        main.findViewById(R.id.action_add).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** A touch event at the time with a finger at each (x, y) pair, as a multi-touch screen sends it. */
    public static MotionEvent pointers(long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
