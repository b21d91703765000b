/*
 * Builds a camera screen as a custom ViewGroup that drives an android.hardware.Camera for photos
 * or a MediaRecorder for video. onMeasure computes density-scaled sizes and the surface size, and
 * the first onLayout uses them to create and place every child once. Callers open a camera with
 * openCamera, and configureCamera then sets orientation, sizes, flash and frame rate.
 * startRecording hands the camera to the recorder, stopRecording or stopCapture take it back, and
 * releaseCamera frees both. After a capture, animateToPreview shrinks a preview bitmap toward the
 * rect given to setStartRect.
 */
package co.torvalor.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvalor.album.ImportCallback;
import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraRecordView extends ViewGroup {

    /**
     * Uses App.dataCache for the video thumbnail; stopRecording calls this to get the image it
     * animates after a recording ends.
     */
    public Bitmap loadBitmap(String videoPath) {
        Bitmap bmp = App.dataCache.loadVideoThumbnail(videoPath);

        return bmp;
    }
	
	// context
	Context context;
	private ImageView stepImage;
	private TextView stepText;
	// camera object
	Camera camera;
    /**
     * selectCamera scans camera ids 0 to cameraCount - 1; when it is 0 no other camera is opened
     * and the current one is just reconfigured.
     */
    int cameraCount;
    /**
     * Set by selectCamera once startPreview succeeds; openCamera reads it to stop the preview
     * before releasing and then clears it.
     */
    boolean previewing;
	
	// control widgets
	TextView timerText;
	ImageView actionBtn;
	private ImageView previewImg;
	ImageView delBtn;
	ImageView changeBtn;
	ImageView surfaceBg;
	TextView tipText;

	// surface view
	SurfaceView surfaceView;
	
	// animation
	AnimationSet animSet;
	/**
	 * stopRecording, and stopCapture while recording, stop and null this without a check, so it
	 * must be assigned before they run.
	 */
	AnimationDrawable blinkAnim;

    // true if the camera in use faces the front
    boolean frontCamera = false;

    // the camera id is obtained from the device's camera list
    int cameraId = 0;

    // camera resolution
	int pictureWidth = 640;
	int pictureHeight = 480;

    // the video recorder
    private MediaRecorder recorder;

    // is this the first time after the app is started
    boolean firstTime;
    // needs full layout
    boolean needsInit = true;

    // is the tip section enabled
    boolean tipEnabled = true;

    // defaults
    int actionBtnWidth = 106;
    int actionBtnHeight = 106;
    int delBtnWidth = 45;
    int delBtnHeight = 45;
    int changeBtnWidth = 69;
    int changeBtnHeight = 51;

    /**
     * Like the button sizes above, these are dp values until onMeasure multiplies them by density
     * once, e.g. 200 at density 1.5 becomes 300 px.
     */
    int stepImageWidth = 200;
    int stepImageHeight = 234;

    // the width and height of the surface
    int surfaceWidth;
    int surfaceHeight;

    /**
     * Changed only through toggleMode, which does nothing while recording; setPhotoMode calls
     * toggleMode only when the requested value differs.
     */
    public boolean photoMode = true;
    /**
     * Read by toggleMode, stopCapture and isRecording; stopRecording and stopCapture reset it to
     * false.
     */
    boolean recording = false;
    /**
     * Set by stopCapture when it ends an active recording.
     */
    boolean stopRequested = false;
    boolean locked = false;
    long recordStartTime = 0;

    // screen resolution density
    float density;

    // whether the default sizes have already been scaled by the density
    boolean sizesScaled = false;

    // the image view's start position coordinates
    int startX;
    int startY;
    int endX;
    int endY;

    /**
     * Taken from the measure spec sizes in onMeasure; layoutViews centres the surface on them and
     * puts the action button at the right edge.
     */
    int viewWidth;
    int viewHeight;
    
    File photoFile;
    /**
     * Set by startRecording to a timestamped .mp4 in saveDir; stopRecording and stopCapture read
     * its absolute path.
     */
    File videoFile;
    
    /*
     * GPS coordinates for captured media.
     */
    String[] gpsCoords;
    
    Handler timerHandler;
    
    TimerThread listener;
    
    /**
     * When this is set, stopRecording animates the finished video's thumbnail and requests a media
     * scan; set through setBarActionListener.
     */
    ImportCallback barListener;

    /*
     * The directory where recorded videos are saved.
     */
    String saveDir;

    /**
     * Only stores the options and sets the background; child views are built later in the first
     * onLayout, because their sizes come from onMeasure.
     */
    public CameraRecordView(Context context, boolean firstTime, boolean photoMode, boolean tipEnabled, String saveDir) {
        super(context);
        this.context = context;
        this.firstTime = firstTime;
        this.photoMode = photoMode;
        this.tipEnabled = tipEnabled;
        this.saveDir = saveDir;
        
        setBackgroundResource(R.drawable.camera_bg);
    }

    /**
     * Turns decimal degrees (as LocationHelper gives them) into the EXIF rational form
     * "deg/1,min/1,sec/1000"; the sign goes to the *_REF tag.
     */
    private static String toExifDms(String decimal) {
        // Example: "-33.8688" gives d = 33.8688 and deg 33; 0.8688 * 60 = 52.128 gives min 52, and
        // 0.128 * 60000 = 7680, so the result is "33/1,52/1,7680/1000". A non-numeric string
        // throws NumberFormatException, which writeGpsExif does not catch.
        double d = Math.abs(Double.parseDouble(decimal));
        int deg = (int) d;
        int min = (int) ((d - deg) * 60);
        return deg + "/1," + min + "/1," + Math.round(((d - deg) * 60 - min) * 60000) + "/1000";
    }

    /**
     * Formats the specified number of seconds as MM:SS.
     *
     * @param time the time in seconds
     * @return the formatted time string
     */
    String formatTime(long time) {
        StringBuffer timeStr = new StringBuffer();

        long h = time % 3600;
        // Minutes are time / 60 with no wrap at the hour, so 3725 s gives "62:05"; values under 10
        // get a leading zero.
        long m = time / 60;
        long s = time % 60;
        
        if (m < 10) {
        	timeStr.append("0" + m + ":");
        } else {
        	timeStr.append(m + ":");
        }
        
        if (s < 10) {
        	timeStr.append("0" + s);
        } else {
        	timeStr.append(s);
        }

        return timeStr.toString();
    }

    /**
     * Inserts the specified video into the registered content provider.
     *
     * @param path   the path to the video file
     * @param length the duration of the video
     */
    public static void insertVideo(String path, long length, String[] gpsCoords) {
        // Inserts one row into the external video collection through App.instance's resolver, with
        // the duration as given. The location is added only when exactly two coordinates are
        // passed, index 0 as longitude and 1 as latitude.
        ContentValues values = new ContentValues();
        values.put(VideoColumns.MIME_TYPE, "video/*");
        values.put(VideoColumns.DATA, path);
        values.put(VideoColumns.DURATION, length);
        
        if ((gpsCoords != null) && (gpsCoords.length == 2)) {
        	values.put(VideoColumns.LONGITUDE, gpsCoords[0]);
        	values.put(VideoColumns.LATITUDE, gpsCoords[1]);
        }
        
        App.instance.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
    
    /**
     * Writes GPS EXIF attributes into the specified file.
     * 
     * @param path      the path to the image file
     * @param gpsCoords the longitude and latitude in decimal degrees
     */
    public static void writeGpsExif(String path, String[] gpsCoords) {
        // Writes nothing unless exactly two entries are given, index 0 as longitude and index 1 as
        // latitude. Errors when opening or saving are swallowed, so the caller gets no signal.
        if ((gpsCoords != null) && (gpsCoords.length == 2)) {
        	
        	ExifInterface mExifInterface = null;
    		try {
    			mExifInterface = new ExifInterface(path);
    		} catch (IOException e) {
    			
    		}
    		
    		if (mExifInterface != null) {
    			try {
    				// The hemisphere comes from a leading minus, e.g. "-33.8" gives S and "151.2"
    				// gives E, while toExifDms writes only the absolute value.
    				mExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDms(gpsCoords[1]));
    				mExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsCoords[1].startsWith("-") ? "S" : "N");
    				mExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDms(gpsCoords[0]));
    				mExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsCoords[0].startsWith("-") ? "W" : "E");
    				mExifInterface.saveAttributes();
    			}  catch (IOException e) {
    				
    			}
    		}
        }
    }
    
    final void scanMediaFile(String path) {
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Only creates and adds the children; their positions are set afterwards by layoutViews. The
     * buttons and both text views share one ControlClickListener bound to this view.
     */
    private void initViews() {
        ControlClickListener listener = new ControlClickListener(this);

        surfaceView = new SurfaceView(context);
        surfaceView.setTag("cameraSurfaceView");
        surfaceView.setZOrderMediaOverlay(true);
        addView(surfaceView);

        surfaceBg = new ImageView(context);
        surfaceBg.setTag("cameraSurfaceViewBG");
        surfaceBg.setBackgroundResource(R.drawable.camera_bg_new);
        addView(surfaceBg);

        surfaceView.getHolder().addCallback(new PreviewSurfaceCallback(this));

        /*
         * The action button is displayed on the right side of the screen.
         */
        actionBtn = new ImageView(context);
        actionBtn.setTag("actionBtn");
        addView(actionBtn);
        actionBtn.setOnClickListener(listener);

        /*
         * The preview image is animated into place after a capture.
         */
        previewImg = new ImageView(context);
        previewImg.setTag("previewImg");
        addView(previewImg);

        delBtn = new ImageView(context);
        delBtn.setTag("delBtn");
        delBtn.setBackgroundResource(R.drawable.del);
        addView(delBtn);
        delBtn.setOnClickListener(listener);

        changeBtn = new ImageView(context);
        changeBtn.setTag("changeBtn");
        if (!photoMode) {
        	changeBtn.setBackgroundResource(R.drawable.video_new);
        } else {
        	changeBtn.setBackgroundResource(R.drawable.camera);
        }
        addView(changeBtn);
        changeBtn.setOnClickListener(listener);

        timerText = new TextView(context);
        timerText.setText("00:00");
        timerText.setGravity(Gravity.CENTER);
        timerText.setBackgroundResource(R.drawable.gradient_box);
        addView(timerText);
        timerText.setVisibility(INVISIBLE);
        timerText.setTextColor(Color.WHITE);
        timerText.setOnClickListener(listener);

        tipText = new TextView(context);
        tipText.setTag("tipText");
        tipText.setText("");
        tipText.setGravity(Gravity.CENTER);
        tipText.setBackgroundResource(R.drawable.gradient_box);
        addView(tipText);
        tipText.setVisibility(INVISIBLE);
        tipText.setTextColor(Color.WHITE);
        tipText.setOnClickListener(listener);

        // The first-run hint views exist only on the first start in photo mode, so stepImage and
        // stepText stay null otherwise and every later use checks for null.
        if (firstTime && photoMode) {
	        stepImage = new ImageView(context);
	        stepImage.setBackgroundResource(R.drawable.step_2);
	        addView(stepImage);
	        stepText = new TextView(context);
	        stepText.setText(R.string.first_time_step2);
	        stepText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	        stepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
	        stepText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	        stepText.setTextColor(Color.WHITE);
	        addView(stepText);
        }

        timerHandler = new TimerHandler(this);

        // Sets the same action button background and timer visibility for each mode as toggleMode
        // does: the twinkle animation resource for video, the still camera button for photos.
        if (!photoMode) {
            timerText.setVisibility(VISIBLE);
            actionBtn.setBackgroundResource(R.anim.twinkle);
        } else {
            timerText.setVisibility(INVISIBLE);
            actionBtn.setBackgroundResource(R.drawable.camera_action);
        }
    }

    /**
     * Places every child in absolute pixels. The surface, its background and the preview image
     * share one rect centred in the view, the action button is centred vertically near the right
     * edge, and the delete and change buttons sit in the surface's top corners.
     */
    private void layoutViews() {

        float barMargin = 0;

        // In landscape the action button moves 23 dp in from the right edge. Example: a 1280x720
        // view at density 2 with 212 px buttons gives barMargin 46, so the button spans x 1022 to
        // 1234 and y 254 to 466.
        if (viewWidth > viewHeight) barMargin += 23 * density;

        actionBtn.layout((int) (viewWidth - actionBtnWidth - barMargin),
                (viewHeight / 2 - actionBtnHeight / 2),
                (int) (viewWidth - barMargin),
                (viewHeight / 2 + actionBtnHeight / 2));

        // Example: a 480x640 surface in that 1280x720 view gives left 640 - 240 = 400 and top 360
        // - 320 = 40, so the rect is 400,40 to 880,680.
        previewImg.layout(viewWidth / 2 - surfaceWidth / 2,
                viewHeight / 2 - surfaceHeight / 2,
                viewWidth / 2 + surfaceWidth / 2,
                viewHeight / 2 + surfaceHeight / 2);

        surfaceBg.layout(viewWidth / 2 - surfaceWidth / 2,
                viewHeight / 2 - surfaceHeight / 2,
                viewWidth / 2 + surfaceWidth / 2,
                viewHeight / 2 + surfaceHeight / 2);
        surfaceView.layout(viewWidth / 2 - surfaceWidth / 2,
                viewHeight / 2 - surfaceHeight / 2,
                viewWidth / 2 + surfaceWidth / 2,
                viewHeight / 2 + surfaceHeight / 2);

        // The delete button sits 10 dp inside the surface's top-left corner; the change button
        // sits 10 dp in from its right edge and 5 dp down from its top.
        delBtn.layout((viewWidth / 2 - surfaceWidth / 2 + (int) (10 * density)),
                (viewHeight / 2 - surfaceHeight / 2 + (int) (10 * density)),
                (viewWidth / 2 - surfaceWidth / 2 + (int) (10 * density) + delBtnWidth),
                (viewHeight / 2 - surfaceHeight / 2 + (int) (10 * density) + delBtnHeight));

        changeBtn.layout((viewWidth / 2 + surfaceWidth / 2 - changeBtnWidth - (int) (10 * density)),
                (viewHeight / 2 - surfaceHeight / 2 + (int) (5 * density)),
                (viewWidth / 2 + surfaceWidth / 2 - (int) (10 * density)),
                (viewHeight / 2 - surfaceHeight / 2 + (int) (5 * density) + changeBtnHeight));

        // The timer is 120 dp wide, centred horizontally, and runs from 35 to 65 dp below the
        // surface top.
        timerText.layout(viewWidth / 2 - (int) (60 * density),
                viewHeight / 2 - surfaceHeight / 2 + (int) (35 * density),
                viewWidth / 2 + (int) (60 * density),
                viewHeight / 2 - surfaceHeight / 2 + (int) (65 * density));

        // Unlike the other children, the tip text uses raw pixel offsets: 160 px wide, ending 10
        // px above the surface bottom.
        tipText.layout(viewWidth / 2 - 80,
                viewHeight / 2 + surfaceHeight / 2 - 40,
                viewWidth / 2 + 80,
                viewHeight / 2 + surfaceHeight / 2 - 10);

        if (firstTime && photoMode) {
	        if (stepImage != null) {
		        // The step image is centred on a point 4 dp left of the action button's centre and
		        // 18 dp below the view's vertical centre.
		        stepImage.layout((int) (viewWidth - actionBtnWidth - density * 4 - barMargin + actionBtnWidth / 2 - stepImageWidth / 2),
		        		(int) (viewHeight / 2 - stepImageHeight / 2 + density * 18),
		                (int) (viewWidth - actionBtnWidth - density * 4 - barMargin + actionBtnWidth / 2 + stepImageWidth / 2),
		                (int) (viewHeight / 2 + stepImageHeight / 2 + density * 18));
	        }

	        if (stepText != null) {
		        // The step text spans from 850 to 30 px left of the right edge and is 60 px tall.
		        // It starts where the step image's bottom would be without its 18 dp shift.
		        stepText.layout(viewWidth - 850,
		        		viewHeight / 2 + stepImageHeight / 2,
		                viewWidth - 30,
		                viewHeight / 2 + stepImageHeight / 2 + 60);
	        }
        }
    }

    /**
     * Releases resources occupied by the camera and video recorder.
     */
    public void releaseCamera() {
        if (recorder != null)
            recorder.release();

        // camera is nulled after release so openCamera and repeated calls see no open camera.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the specified camera, releasing the one currently in use.
     *
     * @param which the ID of the camera
     */
    public void openCamera(int which) {
    	// cameraId is stored before opening, so configureCamera and startRecording use the new id
    	// even if Camera.open throws. In that case camera stays null and only a stack trace is
    	// printed.
    	cameraId = which;

        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
            previewing = false;
        }
        
        try {
            camera = Camera.open(which);            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void configureCamera(int viewWidth, int viewHeight) {

        // Reads the facing of cameraId to set frontCamera, which selectCamera and isBackCamera
        // rely on.
        Camera.CameraInfo info = new Camera.CameraInfo();  
        Camera.getCameraInfo(cameraId, info);
        
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            frontCamera = true;
        } else {
        	frontCamera = false;
        }
        
        // This runs outside any try, so calling configureCamera with no open camera throws
        // NullPointerException to the caller; selectCamera wraps its call for that reason.
        Camera.Parameters params = camera.getParameters();
        
        try {
        	
    		WindowManager windowManager = ((Activity) context).getWindowManager();
    		// iRot is a Surface.ROTATION_* constant from 0 to 3, so an even value below means
    		// ROTATION_0 or ROTATION_180 and an odd one ROTATION_90 or ROTATION_270.
    		int iRot = windowManager.getDefaultDisplay().getRotation();
            int orientation = ((Activity)context).getResources().getConfiguration().orientation;
            
            // In landscape every branch gives the JPEG "rotation" parameter and the display
            // orientation the same value: 0 for ROTATION_0 or ROTATION_90, and 180 otherwise.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	// In landscape mode

            	if (iRot % 2 == 0) {

            		if (frontCamera) {

                        if (iRot == Surface.ROTATION_0) {
                    		// A preview size is requested only in some branches. An unsupported
                    		// size is replaced by the camera's current one before setParameters.
                    		params.setPreviewSize(viewWidth, viewHeight);  
                    		params.set("rotation", 0);
                    		camera.setDisplayOrientation(0);
                        } else {
                    		params.set("rotation", 180);
                    		camera.setDisplayOrientation(180);
                        }
                        
            		} else {
            			
                        if (iRot == Surface.ROTATION_0) {
                    		params.setPreviewSize(viewWidth, viewHeight);
                    		params.set("rotation", 0);
                    		camera.setDisplayOrientation(0);
                        } else {
                    		params.setPreviewSize(viewWidth, viewHeight);
                    		params.set("rotation", 180);
                    		camera.setDisplayOrientation(180);
                        }
            		}
        			
        		} else {
            		
            		if (frontCamera) {
            			
                        if (iRot == Surface.ROTATION_90) {
                    		params.set("rotation", 0);
                    		camera.setDisplayOrientation(0);
                        } else {
                    		params.set("rotation", 180);
                    		camera.setDisplayOrientation(180);
                        }
                        
            		} else {
            			
                        if (iRot == Surface.ROTATION_90) {
                    		params.set("rotation", 0);
                    		camera.setDisplayOrientation(0);
                        } else {
                    		params.set("rotation", 180);
                    		camera.setDisplayOrientation(180);
                        }
            		}
        		}
        	} else {
            	// In portrait mode
            	
            	if (iRot % 2 == 1) {
            		
            		if (frontCamera) {
            			
                        // For the front camera the JPEG rotation and the display orientation
                        // differ by 180 in portrait, e.g. ROTATION_90 gives rotation 90 but
                        // display 270. The back-camera branches use the same value for both.
                        if (iRot == Surface.ROTATION_90) {
                    		params.set("rotation", 90);
                    		// In portrait the preview size is requested with the view's height as
                    		// width, e.g. a 480x640 surface asks for 640x480.
                    		params.setPreviewSize(viewHeight, viewWidth);
                    		camera.setDisplayOrientation(270);
                        } else {
                    		params.setPreviewSize(viewHeight, viewWidth);
                    		params.set("rotation", 270);
                    		camera.setDisplayOrientation(90);
                        }
                        
            		} else {
            			
                        if (iRot == Surface.ROTATION_90) {
	                		params.setPreviewSize(viewHeight, viewWidth);
                    		params.set("rotation", 270);
                    		camera.setDisplayOrientation(270);
                        } else {
	                		params.setPreviewSize(viewHeight, viewWidth);
                    		params.set("rotation", 90);
                    		camera.setDisplayOrientation(90);	
                        }
            		}
            		
            	} else {
            		
            		if (frontCamera) {
            			
                        if (iRot == Surface.ROTATION_0) {
                    		params.set("rotation", 270);
                    		camera.setDisplayOrientation(90);
                        } else {
                    		params.set("rotation", 90);
                    		camera.setDisplayOrientation(270);
                        }
                        
            		} else {

                        if (iRot == Surface.ROTATION_0) {
                    		params.set("rotation", 90);
                    		camera.setDisplayOrientation(90);
                        } else {
                    		params.set("rotation", 270);
                    		camera.setDisplayOrientation(270);
                        }
            		}
            	}
        	}
			
		} catch (Exception e) {
			// A failure while choosing orientation only prints a trace; the size, flash and
			// frame-rate settings below still run on params as far as it was changed.
			e.printStackTrace();
		}
		
		// pick the last supported picture size whose width falls in a given range
        try {
			// Scans from the end of the list and takes the first size found whose width is
			// 640..1600. Example: widths [2048, 1600, 1280, 640] pick 640. If none match, the
			// camera's default size stays.
			// A preview size the camera does not list gives way to its current one.
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			// contains works because Camera.Size equality compares width and height. The fallback
			// reads fresh parameters from the camera so it gets the size currently in effect, not
			// the one requested above.
			if (previewSizes != null && !previewSizes.contains(params.getPreviewSize())) {
				Camera.Size current = camera.getParameters().getPreviewSize();
				params.setPreviewSize(current.width, current.height);
			}

			// If this list were null the exception would land in the outer catch, and
			// setParameters below would be skipped, so none of these settings would apply.
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			Camera.Size firstOk = null;
			for (int i = pictureSizes.size() - 1; i >= 0; i--) {
				Camera.Size size = pictureSizes.get(i);
				if (size.width >= 640 && size.width <= 1600) {
					firstOk = size;
					break;
				}
			}
			if (firstOk != null) {
				params.setPictureSize(firstOk.width, firstOk.height);
			}

			// set the flash mode to auto
			List<String> flashModes = params.getSupportedFlashModes();
			// Auto flash is set only if the camera lists it; otherwise the flash mode stays as it
			// was.
			if (flashModes != null) {
				for (String mode : flashModes) {
					if (mode.compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
					}
				}
			}
			
			params.setJpegQuality(100);

	        // use the first supported preview FPS range
	        List<int[]> ranges = params.getSupportedPreviewFpsRange();
	        
	        if (ranges != null) {
	        	// The first listed range is taken without comparing ranges; its two values are the
	        	// minimum and maximum in the API's frames-per-second times 1000. An empty list
	        	// throws and, like any failure in this block, skips setParameters.
	        	int[] range = ranges.get(0);
	        	
	        	if (range != null) {
	        		params.setPreviewFpsRange(range[0], range[1]);	        		
	        	}
	        }

	        // Every parameter change above takes effect only here, while the setDisplayOrientation
	        // calls have already applied directly.
	        camera.setParameters(params);

	        camera.setErrorCallback(new CameraErrorCallback(this));

		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    /**
     * Specifies the starting rect.
     *
     * @param startX the start x
     * @param startY the start y
     * @param endX   the end x
     * @param endY   the end y
     */
    public void setStartRect(int startX, int startY, int endX, int endY) {
        // animateToPreview computes its scale and translation from this rect, so it must be set
        // before a capture is animated.
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * Enables or disables the photo mode.
     *
     * @param enabled boolean, true to enable, false to disable
     */
    public void setPhotoMode(boolean enabled) {
        // Returns early when already in the requested mode. Otherwise toggleMode flips it, which
        // does nothing while recording, yet the hint views are hidden either way.
        if (enabled == photoMode) return;

        toggleMode();

        if (stepImage != null) stepImage.setVisibility(INVISIBLE);
        if (stepText != null) stepText.setVisibility(INVISIBLE);
    }

    /**
     * Starts the preview animation which consists of a scale and a translate.
     *
     * @param capture       flag passed on to the animation listener
     * @param path          the file path
     * @param previewBitmap the temporary preview bitmap
     */
    public void animateToPreview(boolean capture, String path, Bitmap previewBitmap) {
        animSet = new AnimationSet(false);

        // first scale the view
        float scaleX = (float) (endX - startX) / (float) surfaceWidth;
        float scaleY = (float) (endY - startY) / (float) surfaceHeight;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleX, 1f, scaleY);

        // then translate to the new start
        float tX = (float) startX - (float) (viewWidth / 2 - surfaceWidth / 2);
        float tY = (float) startY - (float) (viewHeight / 2 - surfaceHeight / 2);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, tX, 0, tY);

        animSet.addAnimation(scaleAnimation);
        animSet.addAnimation(translateAnimation);
        animSet.setDuration(500);
        // Fill-after keeps the shrunken preview in its final place after the 500 ms run instead of
        // snapping back.
        animSet.setFillAfter(true);

        previewImg.setBackgroundDrawable(new BitmapDrawable(previewBitmap));

        // SaveAnimationListener receives this view together with the capture flag, the path and
        // the bitmap.
        animSet.setAnimationListener(new SaveAnimationListener(this, capture, path, previewBitmap));

        previewImg.startAnimation(animSet);
    }

    /**
     * Switches between photo and video mode.
     */
    public void toggleMode() {
        // Does nothing while recording is true; otherwise it flips photoMode and swaps the change
        // and action button images and the timer visibility to match.
        if (!recording) {

            photoMode = !photoMode;

            if (photoMode) {
                changeBtn.setBackgroundResource(R.drawable.camera);
                timerText.setVisibility(INVISIBLE);
                actionBtn.setBackgroundResource(R.drawable.camera_action);
                timerText.setVisibility(INVISIBLE);
            } else {
                changeBtn.setBackgroundResource(R.drawable.video_new);
                timerText.setVisibility(VISIBLE);
                actionBtn.setBackgroundResource(R.anim.twinkle);
            }
        }
    }

    /**
     * Switches to the first camera that faces the other way than the current one and
     * starts its preview.
     */
    public void selectCamera() {

    	// Opens the first camera id facing the other way from the current one. If none is found,
    	// the current camera stays open and is still reconfigured and restarted below.
    	if (frontCamera) {
    		for (int i = 0; i < cameraCount; ++i) {
    			
    			Camera.CameraInfo info = new Camera.CameraInfo();
    			Camera.getCameraInfo(i, info);
    			
    			if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
    				openCamera(i);
    				break;
    			}
    		}
    	} else {
    		
    		for (int i = 0; i < cameraCount; ++i) {
    			
    			Camera.CameraInfo info = new Camera.CameraInfo();
    			Camera.getCameraInfo(i, info);
    			
    			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    				openCamera(i);
    				break;
    			}
    		}
    	}
    	
        try {
        	// The surface's current size is passed as the preview size request; configureCamera
        	// swaps it in portrait and uses it in some landscape branches only.
        	configureCamera(surfaceView.getWidth(), surfaceView.getHeight());
		} catch (Throwable e) {
			e.printStackTrace();
		}

        try {
            // The preview is attached to the surface and started only after the parameters are
            // set; previewing becomes true only if both calls succeed.
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();

            previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts recording video.
     */
    public void startRecording() {

        // set the parameters
        Camera.Parameters params = camera.getParameters();

        // The camera must be open; its parameters are read first, then the preview is stopped and
        // the camera unlocked so the MediaRecorder can use it through setCamera. stopRecording and
        // stopCapture lock it again.
        camera.stopPreview();
        camera.unlock();

        recorder = new MediaRecorder();

        recorder.setCamera(camera);

        // Sources are set before the profile because MediaRecorder needs them before the output
        // format, which setProfile sets.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        
        try {
            final CamcorderProfile profile;
        	
            // 480p is preferred, otherwise the camera's high-quality profile is used. Any
            // exception here is swallowed and recording goes on with whatever was configured.
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            	profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
            } else {
            	profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
            }
            
            if (profile != null) {
                recorder.setProfile(profile);
            } else {
            	// fall back to manual settings
            	recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            	recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setVideoSize(640, 480);
                recorder.setVideoFrameRate(30);
            }
		} catch (Exception e) {
			
		}

        // The name includes the current time in milliseconds, so each recording in saveDir gets a
        // new file.
        videoFile = new File(saveDir, "LifeImage_" + System.currentTimeMillis() + ".mp4");

        recorder.setOutputFile(videoFile.getAbsolutePath());

        // When the camera lists video sizes, the first whose aspect ratio lies strictly between
        // 1.3 and 1.5 replaces the profile size. Example: [1280x720, 720x480, 640x480] skips 1.778
        // and 1.5 and picks 640x480 at 1.333; if none fits, the profile size stays.
        List<Camera.Size> videoSizeList = params.getSupportedVideoSizes();

        if (videoSizeList != null) {
            for (Camera.Size size : videoSizeList) {
                float r = (float) size.width / (float) size.height;

                if (r > 1.3f && r < 1.5f) {
                    recorder.setVideoSize(size.width, size.height);
                    break;
                }
            }
        } else {
            Camera.Size videoSize = params.getPreviewSize();
            recorder.setVideoSize(videoSize.width, videoSize.height);
        }

        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

        try {
        	// Reuses the "rotation" value configureCamera stored in the parameters; if it is
        	// missing or not a number, parseInt throws and no hint is set.
        	recorder.setOrientationHint(Integer.parseInt(params.get("rotation")));
        } catch (Exception e) {
        	
        }
        
        recorder.setOnErrorListener(new RecorderErrorListener(this));

        // If prepare or start fails, the camera is locked back and released together with the
        // recorder, leaving camera null.
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            if (camera != null) {
                camera.lock();
                releaseCamera();
            }
        }
    }

    /**
     * Stops recording.
     */
    public void stopRecording() {
        try {
            // stop throws when no valid data was recorded; that is swallowed so reset, release and
            // the camera hand-back still run.
            recorder.stop();
        } catch (Exception e) {
        }

        recorder.reset();
        recorder.release();

        // Locking takes the camera back from the recorder before releaseCamera frees it.
        camera.lock();

        recording = false;

        actionBtn.setClickable(false);

        blinkAnim.stop();
        blinkAnim = null;

        releaseCamera();

        // The thumbnail animation and the media scan run only when a bar listener is registered.
        if (barListener != null) {
        	animateToPreview(false, null, loadBitmap(videoFile.getAbsolutePath()));
        	scanMediaFile(videoFile.getAbsolutePath());
        }
    }

    /**
     * Terminates capture.
     *
     * @return the path to the captured object, else null
     */
    public String stopCapture() {

    	String path = null;
    	
        // Unlike stopRecording, this neither animates nor scans. It returns the video path, or
        // null when no recording was active, in which case only the camera is released.
        if (!recording) {
            releaseCamera();
        } else {
            stopRequested = true;

            try {
                recorder.stop();
            } catch (Exception e) {
            }

            recorder.reset();
            recorder.release();

            camera.lock();

            recording = false;

            actionBtn.setClickable(false);

            blinkAnim.stop();
            blinkAnim = null;

            releaseCamera();
            
            path = videoFile.getAbsolutePath();
        }
        
        return path;
    }

    /**
     * Returns the recording state.
     *
     * @return true if recording, false otherwise
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns true if the camera being used is the back one.
     *
     * @return boolean value
     */
    public boolean isBackCamera() {
        return !frontCamera;
    }

    /**
     * Fades out the delete button.
     */
    public void fadeOutButton() {
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        // AlphaAnimation has no fill-after here, so the button's alpha returns to full when the
        // fade ends; hiding it is left to HideAfterAnimationListener.
        alphaAnimation.setAnimationListener(new HideAfterAnimationListener(this));
        delBtn.startAnimation(alphaAnimation);
    }

    /**
     * Fades in the delete button.
     */
    public void fadeInButton() {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new CaptureAnimationListener(this));
        delBtn.startAnimation(alphaAnimation);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        // create and lay out the child views on the first pass
        if (needsInit) {
            needsInit = false;
            initViews();
            layoutViews();
        }

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);

            // Any child not INVISIBLE is set VISIBLE, so a GONE child becomes visible again on
            // every layout pass; only INVISIBLE survives.
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            // Each child is measured at exactly its current bounds and laid out in place, so the
            // positions layoutViews set on the first pass are kept on later passes. OR-ing works
            // because the size and the EXACTLY mode use separate bits.
            view.measure(view.getRight() - view.getLeft() | MeasureSpec.EXACTLY, view.getBottom() - view.getTop() | MeasureSpec.EXACTLY);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full spec sizes whatever the mode; onLayout and layoutViews read
        // these fields.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        density = LayoutController.getDensity();

        // scale the default sizes only once, even if measured repeatedly
        if (!sizesScaled) {
            sizesScaled = true;

            // *= on an int casts the float product back, truncating: at density 1.5, 45 gives 67
            // and 106 gives 159.
            actionBtnWidth *= density;
            actionBtnHeight *= density;
            delBtnWidth *= density;
            delBtnHeight *= density;
            changeBtnWidth *= density;
            changeBtnHeight *= density;

            stepImageWidth *= density;
            stepImageHeight *= density;
        }

        boolean tablet = LayoutController.isTabletLayout();
        
        // Tablets get 854x640 dp in landscape. In portrait the surface is 0.828 and 1.104 times
        // the view width, e.g. 800 px gives 662x883; phones always get 240x320 dp.
        if (tablet) {
            if (viewWidth > viewHeight) {
                surfaceWidth = (int) (854 * density);
                surfaceHeight = (int) (640 * density);
            } else {
                surfaceWidth = (int) (0.828f * viewWidth);
                surfaceHeight = (int) (1.104f * viewWidth);
            }
        } else {
            surfaceWidth = (int) (240 * density);
            surfaceHeight = (int) (320 * density);
        }

        // super.onMeasure sets this view's measured size; the children are measured later, in
        // onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBarActionListener(ImportCallback listener){
    	this.barListener = listener;
    }
}
