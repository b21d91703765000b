/*
 * Clears the camera UI when the save animation starts and reports the result to the bar listener
 * when it ends. For a captured photo it first writes the stored GPS coordinates into the file's
 * EXIF and then reports only its path. For video it reports activity.videoFile's path together
 * with the given path and bitmap. barListener is used without a null check, so it must be set
 * before this animation ends.
 */
package co.torvalor.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener which triggers video/photo save completed when play
 * animation ends.
 */
class SaveAnimationListener implements Animation.AnimationListener {

    final CameraRecordView activity;

    private final boolean fromCapture;
    private final String path;
    private final Bitmap bitmap;

    SaveAnimationListener(CameraRecordView parent, boolean capture,
                          String filePath, Bitmap b) {

        activity = parent;
        fromCapture = capture;

        path = filePath;
        bitmap = b;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // fromCapture true means path is the photo file; false means path and bitmap go with the
        // recorded video.
        if (fromCapture) {

            CameraRecordView.writeGpsExif(path, activity.gpsCoords);

            activity.barListener.onImported(
                    true, null, path, null,
                    activity.gpsCoords);

        } else {

            activity.barListener.onImported(
                    false, activity.videoFile.getAbsolutePath(), path, bitmap,
                    activity.gpsCoords);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Hides the preview, its background and all overlay controls, leaving only the animating
        // content visible.
        activity.setBackgroundColor(Color.TRANSPARENT);
        activity.surfaceView.setVisibility(View.INVISIBLE);
        activity.surfaceBg.setVisibility(View.INVISIBLE);
        activity.delBtn.setVisibility(View.INVISIBLE);
        activity.changeBtn.setVisibility(View.INVISIBLE);
        activity.timerText.setVisibility(View.INVISIBLE);
        activity.tipText.setVisibility(View.INVISIBLE);
    }
}
