package co.torvalor.listener;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ActivityChecks {

    /**
     * Before API 17 there is no isDestroyed, so a finishing activity counts as destroyed.
     */
    public static boolean isDestroyed(Activity activity) {
        return Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing();
    }

    /**
     * Walks a detached view tree and unhooks its drawables from their views, so a drawable that
     * outlives the window (a cached picture) no longer holds the views and their activity.
     */
    public static void checkDecorView(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                image.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                checkDecorView(group.getChildAt(i));
            }
        }
    }
}
