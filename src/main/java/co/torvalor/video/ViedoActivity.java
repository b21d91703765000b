/*
 * Plays the file named by the "videopath" extra full screen, with a standard media controller.
 * Pausing saves the position, pauses playback and clears the app's foreground flag. Resuming posts
 * a ResumeSeekRunner that seeks back and restarts playback, and sets the flag again. Completion
 * closes the activity one second later, and Back pauses playback and closes it at once.
 */
package co.torvalor.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

public class ViedoActivity extends Activity {

    VideoView videoView;
    Handler handler;
    int savedPosition = 0;
    
    String videoPath;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist they must contain "videopath", since its value is converted with
            // toString; with no extras the path stays null.
            videoPath = extras.getCharSequence("videopath").toString();
        }
        
        setContentView(R.layout.video_play);
        
        handler = new Handler();
        
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(videoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();

        videoView.setOnCompletionListener(new ActivityCompletionListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            videoView.pause();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (videoView.isPlaying()) {
            // The position is saved only while the video is playing; otherwise the earlier saved
            // value, starting at 0, is used on resume.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        App.inForeground = false;
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        handler.postAtTime(new ResumeSeekRunner(this), 2000);
        App.inForeground = true;
        super.onResume();
    }
}
