/*
 * Sends message 1 to timerHandler after each one-second sleep while recording stays true; since
 * the flag is read after each send, one tick may follow a stop.
 */
package co.torvalor.camera;

class TimerThread extends Thread {

    final CameraRecordView activity;

    TimerThread(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void run() {

        while (activity.recording) {

            try {

                Thread.sleep(1000L);
                activity.timerHandler.sendEmptyMessage(1);

            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        super.run();
    }
}
