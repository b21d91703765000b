/*
 * Shows the gallery of an album's items with a caption, left and right arrows, a details dialog
 * and sharing. The arrows do not move the gallery directly: their listeners queue animateSwipe,
 * which injects a synthetic two-pointer touch gesture into the window. ItemSelectedListener keeps
 * the caption and arrows in step with the selection. paths is the same list the activity passed in
 * and ItemClickListener holds, so clearAll empties it for all of them. The layout keeps one
 * MediaPlayer at a time, used only to read a video's duration, and releases it when replaced or
 * when the layout is detached.
 */
package co.torvalor.slide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torvalor.details.util.PhotoUtils;
import co.torvalor.layoutmgr.LayoutInserter;

import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SlideLayout extends LinearLayout {
    /**
     * Set from the default display each time a layout is built, and shared by all instances.
     */
    public static int screenWidth;
    public static int screenHeight;
    Context context;
    ArrayList paths;
    ArrayList captions;
    GalleryAdapter adapter;
    SlideGallery gallery;
    ImageView leftButton;
    ImageView rightButton;
    /**
     * Taken from the adapter once, in the constructor. ItemSelectedListener hides the right arrow
     * at count - 1.
     */
    int count = 0;
    float lastX = 0.0F;
    float lastY = 0.0F;
    boolean dragging = false;
    float scale = 1.0F;
    TextView captionView;
    /**
     * Created by showDetails for videos, and released when replaced or when the layout is
     * detached.
     */
    MediaPlayer mediaPlayer;

    public SlideLayout(Context context, int albumIndex, int index, ArrayList pathsArray, ArrayList captionsArray) {
        super(context);
        this.context = context;
        this.paths = pathsArray;
        this.captions = captionsArray;
        View container = inflate(context, R.layout.u_gallery, this);
        // The context must be an Activity, since it is cast here to read the display size;
        // animateSwipe also casts it to SlideActivity.
        screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getHeight();
        this.gallery = (SlideGallery) container.findViewById(R.id.slideshow_SlideGallery);
        this.leftButton = (ImageView) container.findViewById(R.id.view_left);
        this.rightButton = (ImageView) container.findViewById(R.id.view_right);
        this.captionView = (TextView) container.findViewById(R.id.view_caption);
        this.adapter = new GalleryAdapter(context, this.paths);
        this.count = this.adapter.getCount();
        this.gallery.setAdapter(this.adapter);
        this.gallery.setSelection(index);
        // The starting item's caption is set directly. Here null or empty entries are skipped,
        // while ItemSelectedListener skips only null ones.
        if (captionsArray != null) {
            if ((captionsArray.get(index) != null) && !captionsArray.get(index).toString().isEmpty()) {
                this.captionView.setText((CharSequence) captionsArray.get(index));
            }
        }
        this.gallery.setOnItemSelectedListener(new ItemSelectedListener(this, captionsArray));
        this.gallery.setOnItemClickListener(new ItemClickListener(this, pathsArray));
        this.leftButton.setOnClickListener(new PrevClickListener(this));
        this.rightButton.setOnClickListener(new NextClickListener(this));
    }

    /**
     * Lock shared by both arrow listeners: it is cleared when a swipe is queued and set again by
     * the enable tasks after 600 ms.
     */
    boolean swipeEnabled = true;

    /**
     * Injects a synthetic two-finger gesture (down, steps moves, up) into the window.
     */
    final void animateSwipe(final float startX1,
                            final float startY1,
                            final float endX1,
                            final float endY1,
                            final float startX2,
                            final float startY2,
                            final float endX2,
                            final float endY2,
                            final int steps) {
        // Nothing is injected once the activity is finishing.
        if (!((SlideActivity) this.context).isFinishing()) {
            Instrumentation ist = new Instrumentation();
            // All three events reuse this down time so they form one gesture; only the event time
            // moves on.
            final long start = SystemClock.uptimeMillis();

            PointerCoords start1 = new PointerCoords();
            start1.x = startX1;
            start1.y = startY1;

            PointerCoords start2 = new PointerCoords();
            start2.x = startX2;
            start2.y = startY2;

            PointerCoords end1 = new PointerCoords();
            end1.x = endX1;
            end1.y = endY1;

            PointerCoords end2 = new PointerCoords();
            end2.x = endX2;
            end2.y = endY2;

            // Per-step deltas. With steps 1 and pointer 1 going from 700,600 to 500,401, the step
            // is -200,-199, so the single move lands on the end point.
            final float stepX1 = ((endX1 - startX1) / (float) steps);
            final float stepY1 = ((endY1 - startY1) / (float) steps);
            final float stepX2 = ((endX2 - startX2) / (float) steps);
            float stepY2 = ((endY2 - startY2) / (float) steps);

            PointerCoords tmp1 = new PointerCoords();
            tmp1.x = startX1;
            tmp1.y = startY1;

            PointerCoords tmp2 = new PointerCoords();
            tmp2.x = startX2;
            tmp2.y = startY2;
            MotionEvent event =
                    MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 2, new int[]{0, 1},
                                       new PointerCoords[]{start1, start2}, 0, 0, 0, 0, 0, 0, 0);
            // Checked again before each event, so a finishing activity or a hidden layout stops
            // the gesture midway. sendPointerSync waits until the event is handled and throws if
            // called on the main thread; any exception is dropped.
            if (!((SlideActivity) this.context).isFinishing() && this.isShown()) {
                try {
                    ist.sendPointerSync(event);
                } catch (Exception e) {
                }
            }
            // Each move advances both pointers by one step, so after the last step they sit at the
            // end points, up to float rounding.
            for (int i = 0; i < steps; i++) {
                tmp1.x += stepX1;
                tmp1.y += stepY1;
                tmp2.x += stepX2;
                tmp2.y += stepY2;
                event =
                        MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, new int[]{0, 1},
                                           new PointerCoords[]{tmp1, tmp2}, 0, 0, 0, 0, 0, 0, 0);
                if (!((SlideActivity) this.context).isFinishing() && this.isShown()) {
                    try {
                        ist.sendPointerSync(event);
                    } catch (Exception e) {
                    }
                }
            }
            // The up event reports the exact end coordinates, not the accumulated ones.
            event =
                    MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, new int[]{0, 1},
                                       new PointerCoords[]{end1, end2}, 0, 0, 0, 0, 0, 0, 0);
            if (!((SlideActivity) this.context).isFinishing() && this.isShown()) {
                try {
                    ist.sendPointerSync(event);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the layout. The arrow listeners post their 600
     * ms re-enable tasks on it.
     */
    Handler handler = new Handler();

    private void showDetails(int position, String filePath) {
        try {
            File f = new File(filePath);
            // A missing file only shows a toast.
            if (!f.exists()) {
                Toast.makeText(this.context, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(R.string.detail);
                View v = View.inflate(this.context, R.layout.details, null);
                TextView tv = (TextView) v.findViewById(R.id.detail_tv);
                builder.setView(v);
                // The OK button goes to DismissListener together with this same builder.
                builder.setPositiveButton(R.string.select_album_ok, new DismissListener(this, builder));
                boolean isVideo = LayoutInserter.isVideoFile(this.paths.get(position).toString());
                if (isVideo) {
                    // Any earlier player is released first, so only one is held. For a video, the
                    // dialog opens only from DurationListener once the player reports it is
                    // prepared.
                    if (this.mediaPlayer != null) {
                        this.mediaPlayer.release();
                    }
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.reset();
                    this.mediaPlayer.setOnPreparedListener(new DurationListener(this, tv, filePath, builder));
                    // A failing data source or prepare throws IOException, which is caught below,
                    // so no dialog appears.
                    this.mediaPlayer.setDataSource(filePath);
                    this.mediaPlayer.prepare();
                } else {
                    // Photos show EXIF-derived text and open the dialog at once.
                    tv.setText(PhotoUtils.getExifInfo(filePath));
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }
        } catch (IOException e) {
        }
    }

    public void showSelectedDetails() {
        // The gallery's selected position indexes paths.
        int position = this.gallery.getSelectedItemPosition();
        String filePath = this.paths.get(position).toString();
        this.showDetails(position, filePath);
    }

    public void shareSelected(Intent action, ActivityInfo info) {
        int position = this.gallery.getSelectedItemPosition();
        String filePath = this.paths.get(position).toString();
        // A null action does nothing.
        if (action != null) {
            File f = new File(filePath);
            if (!f.exists()) {
                Toast.makeText(this.context, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
            } else {
                ContentValues values = new ContentValues();
                boolean isVideo = LayoutInserter.isVideoFile(filePath);
                String absolutePath = f.getAbsolutePath();
                // Only the part from the last dot on is lower-cased: /a/b/IMG_1.JPG becomes
                // /a/b/IMG_1.jpg, and that string is stored as the DATA column.
                int dPos = absolutePath.lastIndexOf(".");
                String path1 = absolutePath.substring(0, dPos);
                String path2 = absolutePath.substring(dPos, absolutePath.length()).toLowerCase();
                values.put(MediaStore.MediaColumns.DATA, path1 + path2);
                ContentResolver cr = this.context.getContentResolver();
                // Inserts a media store row into the video or image table, chosen by file kind.
                // The returned content Uri is sent as EXTRA_STREAM with a matching wildcard type.
                Uri uri =
                        cr.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                action.setType(isVideo ? "video/*" : "image/*");
                action.putExtra(Intent.EXTRA_STREAM, uri);
                this.context.startActivity(action);
            }
        }
    }

    public void clearAll() {
        // Empties the list shared with SlideActivity and ItemClickListener, tells the adapter,
        // then asks the adapter to recycle everything it holds.
        this.paths.clear();
        this.adapter.notifyDataSetChanged();
        this.adapter.recycleAll();
    }

    public boolean isVideoSelected() {
        int position = this.gallery.getSelectedItemPosition();
        boolean isVideo = LayoutInserter.isVideoFile(this.paths.get(position).toString());
        return isVideo;
    }

    public int getIndex() {
        // startSlideshow reads this so the slideshow begins at the selected item.
        return this.gallery.getSelectedItemPosition();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player when the layout leaves the window, and nulls it so a later
        // showDetails does not release it a second time.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDetachedFromWindow();
    }
}
