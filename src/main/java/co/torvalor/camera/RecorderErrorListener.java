/*
 * MediaRecorder error listener bound to a CameraRecordView; onError takes no action for any what
 * or extra code.
 */
package co.torvalor.camera;

import android.media.MediaRecorder;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    final CameraRecordView activity;

    RecorderErrorListener(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }
}
