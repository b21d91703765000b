/*
 * Opens and starts the camera each time the preview surface changes, and releases it when the
 * surface is destroyed. surfaceChanged shows the switch button only when there is more than one
 * camera, picks a camera to open, configures it for the surface view's size, attaches the preview
 * display, starts the preview and focuses once. Configuration and preview failures are printed and
 * swallowed, so previewing is left unchanged when they fail.
 */
package co.torvalor.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * The surface callback which managed surface change and update event on
 * surface view.
 */
final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    final CameraRecordView activity;

    PreviewSurfaceCallback(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        activity.cameraCount = Camera.getNumberOfCameras();

        // Check if we have front camera.
        if (activity.cameraCount > 1) {

            activity.changeBtn.setVisibility(View.VISIBLE);

        } else {

            activity.changeBtn.setVisibility(View.INVISIBLE);
        }

        // With one camera, index 0 opens whichever way it faces. With several, tipEnabled picks
        // the first camera not facing front, otherwise the first front-facing one; with no match,
        // or no cameras at all, nothing is opened.
        if (activity.cameraCount == 1) {

            activity.openCamera(0);

        } else {

            for (int index = 0; index < activity.cameraCount; index++) {

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(index, info);

                if (activity.tipEnabled) {

                    if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {

                        activity.openCamera(index);
                        break;
                    }

                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                    activity.openCamera(index);
                    break;
                }
            }
        }

        try {

            activity.configureCamera(
                    activity.surfaceView.getWidth(),
                    activity.surfaceView.getHeight());

        } catch (Throwable e) {

            e.printStackTrace();
        }

        try {

            activity.camera.setPreviewDisplay(activity.surfaceView.getHolder());
            activity.camera.startPreview();
            // autoFocus(null) focuses once with no callback.
            activity.camera.autoFocus(null);
            // Reached only if every preceding call succeeded.
            activity.previewing = true;

        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        activity.releaseCamera();
    }
}
