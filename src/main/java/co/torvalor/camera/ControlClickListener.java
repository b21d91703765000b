/*
 * Dispatches clicks on the camera screen by view tag: "actionBtn" takes a photo or starts or stops
 * video, "changeBtn" selects the next camera, and "delBtn" releases the camera and dismisses.
 * Nothing happens while the activity has no camera. Photo and video both go through autofocus when
 * FOCUS_MODE_AUTO is supported, handing off to AutoFocusCaptureCallback or AutoFocusTimerCallback;
 * otherwise the same steps run inline. Stopping video only sets stopRequested and fades the button
 * in; this listener never calls stopRecording itself.
 */
package co.torvalor.camera;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.galdador.android.lifeimage.R;

import java.util.List;

final class ControlClickListener implements View.OnClickListener {

    final CameraRecordView activity;

    ControlClickListener(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void onClick(View view) {

        if (activity.camera != null) {

            if ((view != null && view.getTag() != null)
                    && (view.getTag().equals("actionBtn"))) {

                // "mounted" is the value of Environment.MEDIA_MOUNTED; without writable external
                // storage a toast is shown and no photo or video starts.
                if (!Environment.getExternalStorageState()
                        .equals("mounted")) {

                    Toast.makeText(activity.context,
                            R.string.camara_sdcard, Toast.LENGTH_SHORT)
                            .show();

                    return;
                }

                // Get the supported focus mode.
                List<String> mode = activity.camera
                        .getParameters().getSupportedFocusModes();

                if (activity.photoMode) {
                    // Photo mode.
                    if (mode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

                        // The picture is taken inside AutoFocusCaptureCallback, which also
                        // disables the button once autofocus returns.
                        activity.camera.autoFocus(new AutoFocusCaptureCallback(this));

                    } else {

                        activity.camera.takePicture(null, null,
                                new PictureSaveCallback(activity));

                        // Disabled so a second click cannot call takePicture again before
                        // PictureSaveCallback has run.
                        activity.actionBtn.setClickable(false);
                    }

                    // Video mode
                } else {

                    // If already requested to stop recording when need to
                    // do nothing when click the button.
                    if (activity.stopRequested) {

                        // Once a stop has been requested, further action-button clicks are ignored
                        // here, so fadeInButton runs once per request.
                        return;
                    }

                    if (!activity.recording) {

                        // Handle auto focus.
                        if (mode
                                .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

                            activity.camera.autoFocus(new AutoFocusTimerCallback(this));

                        } else {

                            activity.fadeOutButton();

                            activity.changeBtn.setVisibility(View.INVISIBLE);

                            // Start recording.
                            activity.startRecording();

                            // Same order as AutoFocusTimerCallback: recording is set before the
                            // timer thread starts, otherwise its loop would exit at once.
                            activity.recording = true;
                            activity.recordStartTime = 0;
                            activity.listener = new TimerThread(activity);

                            activity.listener.start();

                            activity.blinkAnim = (AnimationDrawable) activity.actionBtn
                                    .getBackground();

                            activity.blinkAnim.start();
                        }

                    } else {

                        // The action button stops recording only once the
                        // lock is opened.
                        if (!activity.locked) {

                            // TimerHandler sets locked when recordStartTime reaches 2, so clicks
                            // during the first two seconds of recording are ignored.
                            return;
                        }

                        // Stop recording.
                        activity.stopRequested = true;

                        activity.fadeInButton();
                    }
                }
            }

            // Click change button, select next camera.
            if ((view != null && view.getTag() != null)
                    && (view.getTag().equals("changeBtn"))) {

                activity.selectCamera();
            }

            // Click delete button, release the camera and notify the bar listener.
            if ((view != null && view.getTag() != null)
                    && (view.getTag().equals("delBtn"))) {

                activity.releaseCamera();

                // With no bar listener the camera is still released, but no one is told of the
                // dismissal.
                if (activity.barListener != null) {

                    activity.barListener.onDismissed();
                }
            }
        }
    }
}
