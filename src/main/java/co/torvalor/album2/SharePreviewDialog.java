/*
 * Renders an album in a WebView, saves it page by page as framed JPEGs and then posts a
 * ShareIntentTask. onCreate sets up the WebView and enqueues a ShareHtmlTask. For each page,
 * captureAll posts a PageLoadTask to the main handler and waits on waitLock until a
 * CaptureRunnable runs captureImage and notifies, or until 12.8 s pass. Because it blocks,
 * captureAll must not run on the handler's thread. currentPage, captureOk, cancelled and
 * savedPaths are shared between the two threads.
 */
package co.torvalor.album2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.torvalor.display.Album;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.storage.FileUtil;
import co.torvalor.theme.ThemeChooserDialog;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

public class SharePreviewDialog extends Dialog {

    Context context;
    Intent intent;
    long albumId;
    ActivityInfo activityInfo = null;

    WebView webView;
    View root;
    int captureWidth = 800, captureHeight = 1280, pageCount = 1;
    LinkedList savedPaths = new LinkedList();
    ProgressDialog progressDialog;
    boolean cancelled = false;
    int marginHint = 0, paddingHint = 0, currentPage = 0;
    AlbumPageLayout layout;
    boolean captureOk = false;
    /**
     * Monitor that captureAll waits on for each page and that CaptureRunnable notifies.
     */
    Object waitLock = new Object();
    Handler handler;

    public SharePreviewDialog(Context context, Intent intent, AlbumPageLayout layout, long albumId,
            int toW, int scaledCaptureHeight, int horizontalMargin, int itemHeight, int itemCount,
            ActivityInfo activityInfo) {

        super(context, R.style.FirstTimeDialog);
        this.context = context;
        this.intent = intent;
        this.layout = layout;
        this.albumId = albumId;
        captureWidth = toW;
        captureHeight = scaledCaptureHeight;
        pageCount = itemCount;
        paddingHint = horizontalMargin;
        marginHint = itemHeight;
        this.activityInfo = activityInfo;

        // updateAlbum restores the orientation only when albumId equals App.dataCache.lastTime.
        App.layoutController.lockOrientation();

        handler = new Handler();
        cancelled = false;

        progressDialog = new ProgressDialog(context, new ShareCallback(this));
    }

    public void showProgress() {

        progressDialog.show();
    }

    void postProgress(int percent) {

        handler.post(new ProgressRunnable(this, percent));
    }

    public void loadImage() {

        App.backgroundService.enqueue(new ShareHtmlTask(this));
    }

    /**
     * Returns captureOk as left by the last page attempted. A cancel, a timeout or a failed
     * capture stops the loop. The share step is posted only when the last page succeeded and
     * nothing was cancelled; otherwise a DismissTask is posted.
     */
    public boolean captureAll() {

        currentPage = 0;
        savedPaths.clear();

        App.createTempDir();

        for (int page = 0; page < pageCount; ++page) {

            if (cancelled) {
                break;
            }

            synchronized (waitLock) {

                currentPage = page;
                captureOk = false;

                // Posted while waitLock is held, so the notify, which needs the same lock, can
                // come only after wait releases it and cannot be missed.
                handler.post(new PageLoadTask(this));

                // Only an interrupt repeats the loop, with a fresh 12800 ms wait; a notify or a
                // timeout both end it.
                for (;;) {

                    try {
                        waitLock.wait(12800);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            synchronized (waitLock) {

                // Still false means the wait timed out or captureImage failed, so the remaining
                // pages are skipped.
                if (!captureOk && page >= 0) {
                    break;
                }
            }

            // Maps pages onto 40–100%: with 4 pages, page 0 posts 1*60/4+40 = 55 and page 3 posts
            // 100.
            postProgress((page + 1) * 60 / pageCount + 40);
        }

        if (captureOk && !cancelled) {
            onCaptured();
        } else {
            handler.post(new DismissTask(this));
        }

        return captureOk;
    }

    int captureCount = 0;

    WebViewClient webClient = new ShareWebViewClient(this);

    /**
     * Pairs with the orientation lock and resetLayoutFlags, but acts only for the album whose id
     * equals App.dataCache.lastTime.
     */
    void updateAlbum()
    {
        if (albumId == App.dataCache.lastTime) {
            App.layoutController.restoreOrientation();
            layout.setLayoutFlags();
        }
    }

    @Override
    public void dismiss() {

        // Any failure while closing the views is ignored, so the Share.htm deletion and the hiding
        // below still run.
        try {
            System.gc();
            progressDialog.dismiss();
            webView.destroyDrawingCache();
            super.dismiss();
        } catch (Throwable e) {
        }

        String fn = String.format("%s/Albums/%s/Share.htm", App.lifeImageDir, layout.getAlbumName());

        File html = new File(fn);

        if (html.exists()) {

            html.delete();
        }
        App.layoutController.setVisible(false);
    }

    /**
     * Called with currentPage already set by captureAll. Draws the WebView into a
     * captureWidth-wide strip, frames it with theme background tiles on white, and writes a JPEG
     * to App.tempDir, adding its path to savedPaths. captureOk ends true only if all of that
     * succeeds.
     */
    public void captureImage() {

        Bitmap bitmap = null;

        Album album = App.displayController.findAlbum(layout.getAlbumName());

        // E.g. capturing a 1600-wide album at 800 px gives r = 0.5.
        double r = (double) captureWidth / album.getWidth();

        double s = App.layoutController.getPageScale(layout);

        // yBgn is the previous page's getItemZoom scaled by r / s (0 for page 0), and height is
        // this page's scaled value minus yBgn. With r = 0.5, s = 1 and values 1000 and 2400, page
        // 1 gets yBgn 500 and height 700.
        float yBgn = currentPage == 0 ? 0.0f : (int) (App.layoutController
                .getItemZoom(currentPage - 1) * r / s);
        int height = (int) ((int) (r * App.layoutController.getItemZoom(currentPage) / s) - yBgn);

        Bitmap combined = null;

        try {

            bitmap = Bitmap.createBitmap(captureWidth, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            webView.draw(canvas);

            // the first page has a smaller top border
            int frameTop = 49 - (captureCount == 0 ? 20 : 0);
            // Trims 30 px on the left and 34 on the right (800 becomes 736), and adds 49 px below
            // plus frameTop above the strip.
            int fullCanvasW = captureWidth - 30 - 34;
            int fullCanvasH = 49 + (height + frameTop);
            combined = Bitmap.createBitmap(fullCanvasW, fullCanvasH,
                    Bitmap.Config.ARGB_8888);
            Canvas canvasFull = new Canvas(combined);
            canvasFull.drawColor(Color.WHITE);

            Bitmap bg = BitmapFactory.decodeResource(App.instance.getResources(), ThemeChooserDialog.currentBackground());

            if (bg != null && bg.getWidth() > 64) {
                bg = Bitmap.createScaledBitmap(bg, 64, 64, true);
            }

            // One tile row sits just above the strip, one at the last multiple of 64 inside its
            // bottom, and one after that. Height 700 puts the lower rows at frameTop+640 and
            // frameTop+704, and the strip drawn next covers any overlap.
            for (int i = 0, n = captureWidth / 64; i <= n; ++i) {
                canvasFull.drawBitmap(bg, -30 + 64 * i, frameTop - 64, null);
                canvasFull.drawBitmap(bg, -30 + 64 * i, height / 64 * 64 + frameTop, null);
                canvasFull.drawBitmap(bg, -30 + 64 * i, (height / 64 + 1) * 64 + frameTop, null);
            }

            canvasFull.drawBitmap(bitmap, -30, frameTop, null);

            App.createTempDir();

            long ts = System.currentTimeMillis();
            File file = new File(App.tempDir, "Share_" + ts + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The stream is closed even if compress or flush throws; the outer catch then marks
            // the page failed.
            try {
                combined.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            savedPaths.addLast(file.getPath());
            captureOk = true;

        } catch (Exception e) {
            captureOk = false;
        } catch (OutOfMemoryError e) {
            captureOk = false;
        }

        // Recycled on every path so each page's bitmaps are released before the next page.
        if (bitmap != null) bitmap.recycle();
        if (combined != null) combined.recycle();

        // Failed attempts count too, so only the very first attempt gets the smaller top border.
        ++captureCount;
    }

    public void onCaptured() {
        handler.post(new ShareIntentTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);

        if (LayoutController.isTabletLayout()) {
            setContentView(R.layout.select_album_dialog);
        } else {
            setContentView(R.layout.select_album_dialog_7);
        }

        root = findViewById(R.id.select_root);
        webView = (WebView) findViewById(R.id.select_ablum_webView);

        webView.setWebViewClient(webClient);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.setInitialScale(100);
        // Page scripts can reach this dialog under the name Prg.
        webView.addJavascriptInterface(this, "Prg");
        root.setVisibility(View.GONE);

        // Removes earlier share files before new ones are written.
        FileUtil.clearDirectory(App.tempDir);

        postProgress(0);
        App.layoutController.lockOrientation();
        layout.resetLayoutFlags();
        loadImage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;
        }

        return false;
    }
}
