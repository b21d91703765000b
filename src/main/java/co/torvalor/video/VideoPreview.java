/*
 * Previews a video file inside a fixed rectangle by stacking a thumbnail view, the video view and
 * an overlay view, with the video fitted to the rectangle at its own aspect ratio. The constructor
 * takes the video size from a generated thumbnail. Attaching the view schedules a PlaybackStarter
 * on the shared handler, which plays the file and fades out the overlay, and detaching cancels
 * every pending step. The end of playback, or a missing file, is reported through the callback.
 */
package co.torvalor.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

public class VideoPreview extends ViewGroup {

    Context context;
    String videoPath;
    /**
     * Target rectangle in this view's coordinates; onLayout places the children from these values,
     * not from its own arguments.
     */
    int left, top, right, bottom;
    int seekPosition;
    int measuredWidth, measuredHeight;
    
    boolean needsInit = true;
    /**
     * Video frame size from the thumbnail; the defaults of 1 give a square fit when no thumbnail
     * is made.
     */
    int videoWidth = 1, videoHeight = 1;
    
    double aspectScale = 1.0;

    ImageView thumbnail;
    VideoView videoView;
    ImageView overlayView;
    
    Handler handler;
    
    PreviewCallback callback;
    
    public VideoPreview(Context context, String videoPath, int left, int top, int right, int bottom,
            double imageAspect, PreviewCallback callback, int seekPosition) {

        super(context);
        
        this.context = context;
        this.videoPath = videoPath;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        
        this.aspectScale = imageAspect;
        this.callback = callback;
        this.seekPosition = seekPosition;
        
        thumbnail = new ImageView(context);
        videoView = new VideoView(context);
        overlayView = new ImageView(context);
        
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            // no thumbnail for unreadable files; keep the default size then
            if (videoBitmap != null) {
                videoWidth = videoBitmap.getWidth();
                videoHeight = videoBitmap.getHeight();
                videoBitmap.recycle(); videoBitmap = null;
            }
        }

        handler = new Handler();
        
        setBackgroundColor(0x75000000);
    }

    private void initViews() {
        addView(thumbnail);
        addView(videoView);
        addView(overlayView);

        thumbnail.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.INVISIBLE);

        videoView.setMediaController(null);
    }

    /**
     * Returns the playback position in milliseconds while the video is playing, and 0 whenever it
     * is not, including when paused or finished.
     */
    public int getPastTime() {
        if (videoView.isPlaying()) {
            return videoView.getCurrentPosition();
        } else {
            return 0;
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        handler.postDelayed(new PlaybackStarter(this), 388);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending runnable and message, so no start, fade or finish
        // step runs after detachment.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        
        int VL, VT, VR, VB;
        float tn, sn;
        
        // tn and sn are the height-to-width ratios of the target and of the video. A relatively
        // taller target gets a full-width, vertically centred video box; otherwise the box is
        // full-height and horizontally centred.
        tn = (float) (bottom - top) / (float) (right - left);
        sn = (float) videoHeight / videoWidth;
        if (tn > sn) {
            VL = left;
            // Example: for a target from 0,0 to 400,400 and a 640x360 video, sn is 0.5625, so VT
            // is (int) (200 - 112.5) = 87 and VB is 312.
            VT = (int) (top + (bottom - top)/2 - (right - left) * sn / 2.0F);
            VR = right;
            VB = (int) (top + (bottom - top)/2 + sn * (right - left) / 2.0F);
        } else {
            // Example: for a target from 0,0 to 400,300 and a 360x640 video, the box width is 300
            // / 1.778 = 168.75, so VL is 115 and VR is 284.
            VL = (int) (left + (right - left)/2 - (bottom - top) / sn / 2.0F);
            VT = top;
            VR = (int) (left + (right - left)/2 + (bottom - top) / sn / 2.0F);
            VB = bottom;
        }

        thumbnail.measure(MeasureSpec.EXACTLY | (right - left), MeasureSpec.EXACTLY | (bottom - top));
        overlayView.measure(MeasureSpec.EXACTLY | (right - left), MeasureSpec.EXACTLY | (bottom - top));
        videoView.measure(MeasureSpec.EXACTLY | (VR - VL), MeasureSpec.EXACTLY | (VB - VT));
        
        // Runs once; the children start invisible until PlaybackStarter shows them.
        if (needsInit) {
            needsInit = false;
            initViews();
        }
        
        thumbnail.layout(left, top, right, bottom);
        overlayView.layout(left, top, right, bottom);
        videoView.layout(VL, VT, VR, VB);
        
        thumbnail.setBackgroundColor(Color.BLACK);
        videoView.setZOrderMediaOverlay(true);
        overlayView.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
