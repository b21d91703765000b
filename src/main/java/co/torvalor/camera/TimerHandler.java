package co.torvalor.camera;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handles two messages: what 1 is the once-a-second recording tick, and what 2 hides the tip.
 */
class TimerHandler extends Handler {

    final CameraRecordView activity;

    TimerHandler(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1) {

            // recordStartTime holds elapsed seconds, one per tick from TimerThread.
            activity.recordStartTime++;

            // Make sure recording at least 2 seconds.
            if ((activity.recordStartTime) == 2) {

                activity.locked = true;
            }

            // Make sure recording less than 1 hour.
            if ((activity.recordStartTime) == 3600L) {

                activity.stopRecording();
            }

            // Update timer text.
            String time = activity.formatTime(activity.recordStartTime);

            activity.timerText.setText(time);
        }

        // Hide tap to stop recording tip.
        if (msg.what == 2) {

            activity.tipText.setVisibility(View.INVISIBLE);
        }

        super.handleMessage(msg);
    }
}
