/*
 * Runnable that finds a view by tag in the host's content container and removes it, first
 * releasing the camera of a CameraRecordView or the bitmaps of a SearchPanel.
 */
package co.torvalor.album;

class RemoveFinishableViewTask implements java.lang.Runnable {
    RemoveFinishableViewTask(DataCache _host, String _tag) {
        host = _host;
        tag = _tag;
    }
    public void run() {
        android.view.View v = host.contentContainer.findViewWithTag(tag);
        // A tag with no match leaves the container unchanged.
        if (v != null) {
            if (v instanceof co.torvalor.camera.CameraRecordView) ((co.torvalor.camera.CameraRecordView)v).releaseCamera();
            if (v instanceof co.torvalor.input.SearchPanel)        ((co.torvalor.input.SearchPanel)v).releaseBitmaps();
            host.contentContainer.removeView(v);
        }
    }
    final DataCache host;
    private final String tag;
}
