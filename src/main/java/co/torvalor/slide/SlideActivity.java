/*
 * Shows an album's photos and videos in one of two modes: a browsable gallery with an action bar,
 * or, when started with showImmediately, an automatic slideshow on two stacked image views. In the
 * slideshow loop, showSlide starts the in-animation, AnimationEndListener posts to SlideHandler
 * when it ends, and the handler advances index and calls showSlide again, switching between the
 * front and back views through forward. onCreate reads the extras and sets the content view, then
 * builds the views, the handler and the animations before startSlideshow runs. That order matters
 * because showSlide needs the animations and their end listener needs the handler. Decoded bitmaps
 * are tracked in bitmaps and recycled on finish and on destroy.
 */
package co.torvalor.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.details.util.PhotoUtils;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.layoutmgr.LayoutInserter;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public class SlideActivity extends Activity implements View.OnClickListener {
    public static int REQUEST_CODE = 200000;
    /**
     * Compared in onActivityResult: a child activity that returns this code makes this activity
     * finish as well.
     */
    public static int RESULT_CLOSE = 200001;
    int albumIndex;
    int index; // the currently active image index
    /**
     * Picks the image view for the next slide: true means frontImage. SlideHandler flips it before
     * each automatic slide.
     */
    boolean forward = true;
    LinearLayout actionBar;
    FrameLayout rootLayout;
    ImageView shareButton;
    ImageView frontImage;
    ImageView backImage;
    AnimationSet inAnimation;
    AnimationSet outAnimation;
    Handler handler;
    SharePopup sharePopup;
    TextView captionView;
    /**
     * Filled from the intent extras. The same paths list is handed to SlideLayout, whose clearAll
     * empties it.
     */
    ArrayList paths;
    ArrayList captions;
    SlideLayout slideLayout;
    SlideMoreMenu moreMenu;
    int menuOffset;
    /**
     * Holds at most two decoded slide bitmaps, oldest first. showSlide recycles the oldest when a
     * third one arrives.
     */
    LinkedList bitmaps;
    /**
     * True runs the slideshow at once, with no gallery and no action bar caption. In that mode
     * slideLayout is never created, so finish and onDestroy check this flag before touching it.
     */
    boolean showImmediately = false;
    int viewWidth = 600;
    int viewHeight = 600;
    boolean pendingBack = false;

    /**
     * Used for videos only: the slide shows a thumbnail from the app's data cache instead of
     * decoding the file.
     */
    public Bitmap loadBitmap(String filePath) {
        return App.dataCache.loadVideoThumbnail(filePath);
    }

    public void initViews() {
        this.actionBar = (LinearLayout) this.findViewById(R.id.slideshow_actionbar);
        this.rootLayout = (FrameLayout) this.findViewById(R.id.slideshow_root);
        SlideTouchListener listener = new SlideTouchListener(this);
        this.frontImage = (ImageView) this.findViewById(R.id.animation_front);
        this.backImage = (ImageView) this.findViewById(R.id.animation_back);
        // The caption is the album date formatted as yyyy/MM/dd. When the album has a non-empty
        // title, a dash and the title are appended.
        if (!this.showImmediately) {
            View shareBar = View.inflate(this, R.layout.slide_action_bar, null);
            this.captionView = (TextView) shareBar.findViewById(R.id.view_event_name);
            AlbumPageLayout album = App.layoutController.getAlbum(this.albumIndex);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String dateStr = formatter.format(album.getDate());
            if ((album.getTitle() != null) && !album.getTitle().isEmpty()) {
                dateStr = dateStr + " - " + album.getTitle();
            }
            this.captionView.setText(dateStr);
            this.actionBar.addView(shareBar);
        }
        // Only gallery mode builds SlideLayout over the root layout. Immediate mode hides the
        // action bar and shows the two image views directly.
        if (!this.showImmediately) {
            this.slideLayout = new SlideLayout(this, this.albumIndex, this.index, this.paths, this.captions);
            this.rootLayout.addView(this.slideLayout);
        } else {
            this.actionBar.setVisibility(View.GONE);
            this.frontImage.setVisibility(View.VISIBLE);
            this.backImage.setVisibility(View.VISIBLE);
        }
        this.shareButton = (ImageView) this.findViewById(R.id.slide_share);
        // Both image views share one touch listener, so a touch on either one leaves the
        // slideshow.
        this.frontImage.setOnTouchListener(listener);
        this.backImage.setOnTouchListener(listener);
    }

    public void showSlide(boolean front) {
        // Photos are decoded scaled and turned by their EXIF rotation, and videos use a cached
        // thumbnail. Either path may give null, which then shows as an empty image and is not
        // tracked.
        boolean isVideo = LayoutInserter.isVideoFile(this.paths.get(this.index).toString());
        Bitmap b;
        if (!isVideo) {
            String filePath = this.paths.get(this.index).toString();
            int photoRotation = PhotoUtils.getExifRotation(filePath);
            b = PhotoUtils.decodeScaledBitmap(filePath, photoRotation);
        } else {
            b = this.loadBitmap(this.paths.get(this.index).toString());
        }
        // The target view fades and grows in from its centre over 5 s while the other view shrinks
        // and fades out over 2 s. Only the in-animation's end drives the next slide.
        if (front) {
            this.frontImage.setImageBitmap(b);
            this.frontImage.startAnimation(this.inAnimation);
            this.backImage.startAnimation(this.outAnimation);
        } else {
            this.backImage.setImageBitmap(b);
            this.backImage.startAnimation(this.inAnimation);
            this.frontImage.startAnimation(this.outAnimation);
        }
        if (b != null) {
            this.bitmaps.add(b);
        }
        // Example: slides A, B and C land on the front, back and front views. Adding C makes the
        // size 3, so A, which C has just replaced on the front view, is recycled and removed,
        // leaving B and C.
        if (this.bitmaps.size() == 3) {
            Bitmap b0 = (Bitmap) bitmaps.get(0);
            b0.recycle();
            System.gc();
            this.bitmaps.remove(0);
        }
    }

    public void initHandler() {
        this.handler = new SlideHandler(this);
    }

    public void startSlideshow() {
        if (this.showImmediately) {
            this.showSlide(this.forward);
        } else {
            this.actionBar.setVisibility(View.GONE);
            this.slideLayout.setVisibility(View.INVISIBLE);
            this.frontImage.setVisibility(View.VISIBLE);
            this.backImage.setVisibility(View.VISIBLE);
            this.index = this.slideLayout.getIndex();
            this.showSlide(this.forward);
        }
    }

    public void initAnimations() {
        this.outAnimation = new AnimationSet(true);
        // No pivot is given, so the view shrinks toward its top-left corner. fillAfter keeps the
        // outgoing view at zero size and alpha once the animation ends.
        ScaleAnimation scaleOut = new ScaleAnimation(1.0F, 0F, 1.0F, 0F);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0F);
        this.outAnimation.addAnimation(scaleOut);
        this.outAnimation.addAnimation(fadeOut);
        this.outAnimation.setDuration(2000L);
        this.outAnimation.setFillAfter(true);
        this.inAnimation = new AnimationSet(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        // The in-animation has no fillAfter; its end listener is what keeps the loop running.
        ScaleAnimation scaleIn = new ScaleAnimation(0F, 1.0F, 0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                                                    Animation.RELATIVE_TO_SELF, 0.5F);
        this.inAnimation.addAnimation(fadeIn);
        this.inAnimation.addAnimation(scaleIn);
        this.inAnimation.setDuration(5000L);
        this.inAnimation.setAnimationListener(new AnimationEndListener(this));
    }

    public void recycleBitmaps() {
        if ((this.bitmaps != null) && (this.bitmaps.size() > 0)) {
            // Walks backwards so that removing by index never shifts an entry not yet visited.
            // Bitmaps that are null or already recycled are only removed.
            for (int i = this.bitmaps.size() - 1; i >= 0; i--) {
                Bitmap b = (Bitmap) this.bitmaps.get(i);
                if ((b != null) && (!b.isRecycled())) {
                    b.recycle();
                    System.gc();
                }
                this.bitmaps.remove(i);
            }
        }
        this.bitmaps.clear();
    }

    @Override
    public void finish() {
        // The views drop their images first, so nothing still draws the bitmaps recycled just
        // below.
        this.frontImage.setImageDrawable(null);
        this.backImage.setImageDrawable(null);
        // clearAll also empties the paths list shared with this activity. onDestroy repeats the
        // same steps and then finds both lists already empty.
        if (this.showImmediately) {
            this.recycleBitmaps();
        } else {
            this.slideLayout.clearAll();
            this.recycleBitmaps();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes on RESULT_CLOSE, whatever the request code was.
        if (resultCode == RESULT_CLOSE) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every click first closes any open popup, so at most one menu is shown.
        if (this.moreMenu != null) {
            this.moreMenu.dismiss();
        }
        if (this.sharePopup != null) {
            this.sharePopup.dismiss();
        }
        switch (v.getId()) {
        case R.id.slide_share:
            if (this.sharePopup != null) {
                this.sharePopup = null;
            }
            this.sharePopup = new SharePopup(this, this.shareButton);
            // menuOffset centres the button in the action bar: a 56 px bar and a 40 px button give
            // 8, so the y passed is -48. The x value is 30 scaled by the density, which is 60 at
            // density 2.
            this.menuOffset = ((this.actionBar.getHeight() - v.getHeight()) / 2);
            this.sharePopup.showAt((int) (30 * LayoutController.getDensity()), -this.menuOffset - v.getHeight());
            break;
        case R.id.slide_info:
            slideLayout.showSelectedDetails();
            break;
        case R.id.slide_more:
            if (this.moreMenu != null) {
                this.moreMenu = null;
            }
            this.moreMenu = new SlideMoreMenu(this, v);
            this.menuOffset = ((this.actionBar.getHeight() - v.getHeight()) / 2);
            // Uses the same vertical offset as the share popup, but with 60 scaled by the density
            // for x.
            this.moreMenu.showAt((int) (60 * LayoutController.getDensity()), -this.menuOffset - v.getHeight());
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the share popup is dismissed on a configuration change.
        if (this.sharePopup != null) {
            this.sharePopup.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getIntent().getExtras();
        // When there are no extras, the defaults stay: index 0, gallery mode, and null paths and
        // captions.
        if (data != null) {
            this.albumIndex = data.getInt("albumIndex");
            this.paths = data.getCharSequenceArrayList("paths");
            this.captions = data.getCharSequenceArrayList("captions");
            this.index = data.getInt("index");
            this.showImmediately = data.getBoolean("showImmediately");
        }
        // Created before any slide can be shown, since showSlide and recycleBitmaps both use it.
        this.bitmaps = new LinkedList();
        this.setContentView(R.layout.slideshow);
        this.initViews();
        this.initHandler();
        this.initAnimations();
        // Only immediate mode starts at once; gallery mode waits for a startSlideshow call.
        if (this.showImmediately) {
            this.startSlideshow();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.showImmediately) {
            this.recycleBitmaps();
        } else {
            this.slideLayout.clearAll();
            recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Records in the shared App.inForeground flag whether this screen is in front; onResume
        // sets it back to true.
        App.inForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        App.inForeground = true;
        super.onResume();
    }
}
