package com.galdador.android.lifeimage;

import android.os.Environment;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
}
