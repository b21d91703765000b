/*
 * Holds process-wide shared state in static fields: caches, the task executor, display objects,
 * localized string arrays, typefaces, directory paths and lists of apps that can receive shared
 * images or videos. onCreate fills these in order, creates the temp directory, runs gallery setup,
 * starts a background service, checks storage and registers receivers for media mount or eject and
 * for locale changes. onConfigurationChanged reloads the localized strings. onTerminate waits for
 * queued tasks to drain before shutting down the executor and releasing caches, and each activity
 * detach releases the pictures held for that activity.
 */
package com.galdador.android.lifeimage;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;

import co.torvalor.album.BackgroundService;
import co.torvalor.album.DataCache;
import co.torvalor.album.LongHoldDialog;
import co.torvalor.details.util.MyLanguageReceiver;
import co.torvalor.display.AlbumManager;
import co.torvalor.display.GestureGLSurfaceView;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.gallery3d.app.GalleryAppHook;
import co.torvalor.gallery3d.data.GalleryAlbum;
import co.torvalor.gallery3d.data.GalleryItems;
import co.torvalor.gallery3d.data.GalleryRegistry;
import co.torvalor.gallery3d.startup.GalleryBootstrap;
import co.torvalor.gallery3d.ui.GalleryInit;
import co.torvalor.gallery3d.ui.GalleryView;
import co.torvalor.info.AppConfig;
import co.torvalor.info.DeviceInfo;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.listener.ActivityChecks;
import co.torvalor.listener.OnDetachListener;
import co.torvalor.picture.PictureCache;
import co.torvalor.storage.AlbumRegistry;
import co.torvalor.storage.FileUtil;
import co.torvalor.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class App extends Application implements OnDetachListener {

    /**
     * onCreate clears ready when no external storage path is found; the video activity's pause and
     * resume set inForeground.
     */
    public static boolean ready = true;
    public static boolean inForeground = false;

    private static String cachedDataPath = null;
    
    /**
     * Resolves the storage path lazily and caches it; a null or empty result is looked up again on
     * every call until a non-empty path comes back.
     */
    public static String getDataPath() {
        if (cachedDataPath == null || cachedDataPath.isEmpty()) {
            cachedDataPath = FileUtil.getExternalStoragePath();
        }
        
        return cachedDataPath;
    }
    
    // Utility
    public static GalleryAppHook galleryAppHook = new AppServices();

    // Memory
    public static Context instance = null;
    /**
     * These objects are created when the class is initialised, before onCreate runs. onTerminate
     * sets them to null, so later users must check for null, as onActivityDetached does.
     */
    public static PictureCache pictureManager = new PictureCache();
    public static TaskExecutor taskExecutor = new TaskExecutor();

    // Process
    public static BackgroundService backgroundService;
    public static AlbumManager displayController = new AlbumManager();
    public static MyGLRenderer glRenderer;
    public static GestureGLSurfaceView displayState;
    public static int threadCount = 2;

    // Information
    public static boolean initialized = false;
    /**
     * These paths are built once, at class initialisation, from the external storage directory as
     * it is at that moment.
     */
    public static String lifeImageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LifeImage";
    public static String tempDir = lifeImageDir + File.separator + "temp";
    public static String cameraDir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera";
    public static String captionHint;
    public static LayoutController layoutController = new LayoutController();
    public static ArrayList selectedItems = new ArrayList();
    public static android.graphics.Typeface clockTypeface;
    public static android.graphics.Typeface robotoRegular;
    public static android.graphics.Typeface robotoMedium;
    public static String deviceModel;
    public static DeviceInfo deviceInfo = new DeviceInfo();
    public static AppConfig appConfig = new AppConfig();
    public static AlbumRegistry albumRegistry = new AlbumRegistry();
    public static String[] calendarMonths;
    public static String[] weatherConditions;
    public static String[] videoExifInfo;
    public static String[] photoExifInfo;
    public static DataCache dataCache = new DataCache();
    public static List shareImageTargets;
    public static List shareMultipleTargets;
    public static List shareVideoTargets;

    // for gallery use
    static GalleryRegistry galleryRegistry;
    static GalleryItems galleryItems;
    static GalleryView galleryView;
    static GalleryAlbum galleryAlbum;
    
    public static LongHoldDialog settings;

    /**
     * Creates the temp directory and any missing parents, then calls FileUtil.createNoMediaFile on
     * it whether or not the directory already existed.
     */
    public static void createTempDir() {
        File tempDirFile = new File(tempDir);
        if( !tempDirFile.exists() ) {
            tempDirFile.mkdirs(); 
        }
        FileUtil.createNoMediaFile( tempDir );
    }

    /**
     * Collects every activity that accepts a single shared image, skipping those whose class name
     * contains either of the two excluded strings. The list is rebuilt from scratch on each call.
     */
    public void loadImageShareTargets() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        final PackageManager myMngr = getPackageManager();
        List<ResolveInfo> list = myMngr.queryIntentActivities(intent, 0);
        int mListSize = list.size();
        shareImageTargets = new LinkedList();
        for (int index = 0; index < mListSize; index++) {
            ResolveInfo lapps = list.get(index);
            String string = lapps.activityInfo.name;
            if(string.contains("com.galdador.android.lifeimagedebug")) continue;
            if(string.contains("com.google.android.apps.uploader.PicasaUploadActivity")) continue;
            shareImageTargets.add(lapps);
        }
    }

    /**
     * Uses the same filtering as the single-image list, for activities that accept several images
     * at once.
     */
    public void loadMultipleShareTargets() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");

        final PackageManager myMngr = getPackageManager();
        List<ResolveInfo> list = myMngr.queryIntentActivities(intent, 0);
        int mListSize = list.size();

        shareMultipleTargets = new LinkedList();
        for (int index = 0; index < mListSize; index++) {
            ResolveInfo lapps = list.get(index);
            String string = lapps.activityInfo.name;
            if(string.contains("com.galdador.android.lifeimagedebug")) continue;
            if(string.contains("com.google.android.apps.uploader.PicasaUploadActivity")) continue;
            shareMultipleTargets.add(lapps);
        }
    }

    /**
     * Uses the same filtering for activities that accept a single shared video.
     */
    public void loadVideoShareTargets() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("video/*");

        final PackageManager myMngr = getPackageManager();
        List<ResolveInfo> list = myMngr.queryIntentActivities(intent, 0 );
        int listSize = list.size();
        shareVideoTargets = new LinkedList();
        for(int index = 0; index < listSize; ++index ) {
            ResolveInfo lapps = list.get(index);
            String string = lapps.activityInfo.name;
            if(string.contains("com.galdador.android.lifeimagedebug")) continue;
            if(string.contains("com.google.android.apps.uploader.PicasaUploadActivity")) continue;
            shareVideoTargets.add(lapps);
        }
    }

    public void registerUsbReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount and eject broadcasts carry a file URI, and a filter without this scheme
        // matches only intents that carry no data, so it would receive none of them.
        intentFilter.addDataScheme("file");
        BroadcastReceiver usbBroadCastReceiver = new UsbBroadCastReceiver();
        registerReceiver(usbBroadCastReceiver, intentFilter);
    }

    public void registerLanguageReceiver() {
        BroadcastReceiver myLanguageReceiver = new MyLanguageReceiver();
        registerReceiver(myLanguageReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the localized arrays and the caption hint so they follow a locale change;
        // onCreate loads the same set.
        calendarMonths = getResources().getStringArray(R.array.calender_mons);
        weatherConditions = getResources().getStringArray(R.array.weather_condiction);
        videoExifInfo = getResources().getStringArray(R.array.exif_info_video);
        photoExifInfo = getResources().getStringArray(R.array.exif_info_photo);
        captionHint = getString(R.string.input_caption);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        App.instance = this;

        // createFromAsset throws if an asset file is missing, which stops the rest of startup.
        robotoRegular = Typeface.createFromAsset(getAssets(), "typeface/Roboto-Regular.ttf");
        robotoMedium = Typeface.createFromAsset(getAssets(), "typeface/Roboto-Medium.ttf");
        clockTypeface = Typeface.createFromAsset(getAssets(), "typeface/AndroidClock.ttf");

        calendarMonths = getResources().getStringArray(R.array.calender_mons);
        weatherConditions = getResources().getStringArray(R.array.weather_condiction);
        videoExifInfo = getResources().getStringArray(R.array.exif_info_video);
        photoExifInfo = getResources().getStringArray(R.array.exif_info_photo);
        captionHint = getString(R.string.input_caption);

        createTempDir();
        loadImageShareTargets();
        loadMultipleShareTargets();
        loadVideoShareTargets();
        GalleryInit.init(this);
        GalleryBootstrap.start(this);

        FileUtil.createNoMediaFile(lifeImageDir);

        // MODEL is a static field of Build; the instance is only used to reach it.
        Build mBuild = new Build();
        deviceModel = mBuild.MODEL;

        backgroundService = new BackgroundService();
        backgroundService.start();
        // ready is false when no external storage path is available, but the service has already
        // started and the receivers are still registered.
        ready = FileUtil.getExternalStoragePath() != null;
        this.registerUsbReceiver();
        this.registerLanguageReceiver();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Blocks the calling thread, polling once a second and calling ensureWorkers each round,
        // until the executor's queue is empty. An interrupt only prints the trace, and the loop
        // continues.
        if (App.taskExecutor != null) {
            while (!App.taskExecutor.isQueueEmpty()) {
                App.taskExecutor.ensureWorkers();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each shared object is released and its field set to null. Any throwable is printed and
        // swallowed so that super.onTerminate still runs, but a failure in one release skips the
        // ones after it.
        try {
            if (App.taskExecutor != null) {
                App.taskExecutor.shutdown();
                App.taskExecutor = null;
            }

            if (App.pictureManager != null) {
                App.pictureManager.reset();
                App.pictureManager = null;
            }

            if (App.displayController != null) {
                App.displayController.clearAll();
                App.displayController = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();

        }
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onActivityDetached(Activity activity) {
        ActivityChecks.checkDecorView(activity.getWindow().getDecorView());
        if( pictureManager != null ) {
            pictureManager.releaseForActivity(activity);
        }
    }
}
