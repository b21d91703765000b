/*
 * Writes the JPEG bytes from takePicture to a new timestamped file in saveDir, releases the camera
 * and asks for the file to be indexed by the media scanner. When a bar listener exists, it reads
 * GPS coordinates and animates to a preview of the decoded, rotation-corrected bitmap. Any
 * exception along the way releases the camera and dismisses through the bar listener.
 */
package co.torvalor.camera;

import android.app.Activity;
import android.hardware.Camera;

import co.torvalor.details.util.PhotoUtils;
import co.torvalor.location.LocationHelper;
import co.torvalor.storage.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Notify the media scanner to index for the new captured photo and show
 * preview frame.
 */
final class PictureSaveCallback implements Camera.PictureCallback {

    final CameraRecordView activity;

    PictureSaveCallback(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        try {
            FileUtil.deleteNoMediaFile(activity.saveDir);

            // Save the photo to file.
            activity.photoFile = new File(activity.saveDir,
                    "LifeImage_" + System.currentTimeMillis() + ".jpg");

            // The stream is closed in finally even if write fails; the failure still reaches the
            // outer catch.
            FileOutputStream out = new FileOutputStream(activity.photoFile);

            try {
                out.write(data);
            } finally {
                out.close();
            }

            // The camera is released as soon as the file is written, before scanning and preview.
            activity.releaseCamera();

            // Index the new photo.
            activity.scanMediaFile(activity.photoFile.getAbsolutePath());

            if (activity.barListener != null) {

                // Requires context to be an Activity; a ClassCastException here lands in the catch
                // below.
                activity.gpsCoords = new LocationHelper((Activity) activity.context).getCoordinates();

                activity.animateToPreview(true,
                        activity.photoFile.getAbsolutePath(),
                        PhotoUtils.decodeScaledBitmap(
                                activity.photoFile.getAbsolutePath(),
                                PhotoUtils.getExifRotation(
                                        activity.photoFile.getAbsolutePath())));
            }

        } catch (Exception e) {

            // The catch covers every step, including bitmap decoding, so errors after the first
            // release also end here.
            activity.releaseCamera();

            if (activity.barListener != null) {

                // Call bar listener to bring back to original stage.
                activity.barListener.onDismissed();
            }
        }
    }
}
