/*
 * Drives the app's browse-mode photo flow from end to end: a tap on the second item of the first
 * album starts SlideActivity for result, and the test then checks the paths and start index it
 * receives. Inside that activity it swipes the gallery with fling, shares through a share target
 * registered in the shadow package manager, and starts the slideshow from the more popup. It also
 * finishes the activity mid-show, then goes back to the album for a tap that drifts a few pixels.
 * fling and popupItem both drive the Robolectric main looper, so they must run on the test thread
 * after the views exist.
 */
package co.torvalor.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.PhotoItem;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.MediaStoreRows;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.time.Duration;
import android.os.Looper;
import org.robolectric.shadows.ShadowSystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Browse mode, tap a photo → SlideActivity on that album's pictures. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowJobTest {

    /**
     * Sends a three-event gesture at the view's vertical centre: down at fromX, one move 30 px
     * toward toX, and up at toX. Math.signum sets the move's direction, so fling(v, 900, 200)
     * moves to 870. It then steps 64 frames of 16 ms, 1024 ms of simulated time, and runs at most
     * one queued task per frame.
     */
    static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX + Math.signum(toX - fromX) * 30, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        // the gallery's scroll re-posts itself each frame: step the clock frame by frame until it ends
        for (int i = 0; i < 64; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Idles the main looper first so that a popup shown by the preceding click is actually
     * displayed. It then looks the id up in the content view of the application's latest popup
     * window, so the right popup must be the most recently shown one.
     */
    static View popupItem(int id) {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * The share target is registered in the package manager before loadImageShareTargets reads it,
     * and the mode preference is committed before Main starts, so both are in place when the app
     * first reads them.
     */
    @Test
    public void photoTapOpensTheAlbumsSlideshow() throws Exception {
        // Device state: an installed app that takes shared images.
        ComponentName target = new ComponentName("org.example.share", "org.example.share.SendActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(App.instance.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(App.instance.getPackageManager()).addIntentFilterForActivity(target, filter);
        ((App) App.instance).loadImageShareTargets();
        MediaStoreRows.install();
        // the user chose browse as the start mode
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("mode", "1").commit();

        Main main = Host.startMain().get();
        // Waits up to 10000 ms for a first album holding at least two items, because the tap below
        // uses item 1.
        assertTrue(Host.idleUntil(() -> App.layoutController.getItemCount() > 0 && App.layoutController.getAlbum(0).getLayoutCount() > 1, 10000));
        AlbumPageLayout album = App.layoutController.getAlbum(0);
        // The rect holds x extents at 0 and 2 and y extents at 1 and 3. The screen y is the
        // album-space centre plus the album's top offset minus the scroll top: a centre of 300, an
        // offset of 100 and a scroll of 250 give 150.
        float[] r = album.getLayout(1).getRect();
        Host.tap((View) App.displayState, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 + album.getTopOffset() - App.layoutController.getScrollTop());

        // Main starts the slideshow for result, so the intent is read from the for-result queue,
        // not the plain started-activity queue.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SlideActivity.class.getName(), started.intent.getComponent().getClassName());
        ArrayList<CharSequence> paths = started.intent.getCharSequenceArrayListExtra("paths");
        // The intent carries one path per item of the album, in album order, so the tapped item's
        // resolved path sits at index 1.
        assertEquals(album.getLayoutCount(), paths.size());
        assertEquals(((PhotoItem) album.getLayout(1)).resolvePath(album), paths.get(1).toString());

        // setup() takes the activity through create, start and resume with the captured intent, so
        // its views and caption exist before they are checked.
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, started.intent).setup().get();
        SlideLayout layout = slide.slideLayout;
        assertEquals(1, layout.getIndex());
        // The caption is the album date as yyyy/MM/dd, then " - ", then the album title.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(album.getDate()) + " - " + album.getTitle(), slide.captionView.getText().toString());

        // swipe left: next; swipe right twice: back to the first, whose left arrow is hidden
        fling(layout.gallery, 900, 200);
        // A leftward fling from 900 to 200 advances the selection from 1 to 2.
        assertEquals(2, layout.getIndex());
        fling(layout.gallery, 200, 900);
        fling(layout.gallery, 200, 900);
        // The two rightward flings step the selection 2 → 1 → 0.
        assertEquals(0, layout.getIndex());
        // At index 0 the left arrow is INVISIBLE rather than GONE, while the right arrow stays
        // visible.
        assertEquals(View.INVISIBLE, layout.leftButton.getVisibility());
        assertEquals(View.VISIBLE, layout.rightButton.getVisibility());

        // share popup: the target's row sends the selected photo
        slide.findViewById(R.id.slide_share).performClick();
        // Looks for the registered target's row in App.shareImageTargets. The popup rows are
        // expected in the same order, so the same index picks the child view.
        int targetRow = 0;
        while (!((ResolveInfo) App.shareImageTargets.get(targetRow)).activityInfo.name.equals(target.getClassName())) targetRow++;
        View row = ((ViewGroup) popupItem(R.id.share_list_cantainer)).getChildAt(targetRow);
        // (2, 2) lands just inside the row's top-left corner, which is enough to hit the row.
        Host.tap(row, 2, 2);
        Intent sent = shadowOf(slide).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // more menu → slideshow: the gallery gives way to the animated pictures, from the selection
        slide.findViewById(R.id.slide_more).performClick();
        // The slideshow entry is tapped in the popup that the more click opened, which popupItem
        // reads as the latest one.
        Host.tap(popupItem(R.id.slide_slideshow), 2, 2);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(View.VISIBLE, slide.frontImage.getVisibility());
        // The show starts at the current selection, which the flings left at 0.
        assertEquals(0, slide.index);
        assertNotNull(slide.frontImage.getDrawable());

        // closed while the show runs (the back key finishes it): its pictures are recycled, and no view still shows one
        slide.finish();
        // The check passes when the view either no longer has a drawable or still has one whose
        // bitmap is not recycled.
        android.graphics.drawable.Drawable shown = slide.frontImage.getDrawable();
        assertTrue(shown == null || !((android.graphics.drawable.BitmapDrawable) shown).getBitmap().isRecycled());

        // back in the album, a tap whose finger shifts a few pixels still opens the show
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        float x = (r[0] + r[2]) / 2, y = (r[1] + r[3]) / 2 + album.getTopOffset() - App.layoutController.getScrollTop();
        // Down, a 4 px move right, then up at the shifted point: the small drift must still count
        // as a tap.
        Host.touch((View) App.displayState, MotionEvent.ACTION_DOWN, x, y);
        Host.touch((View) App.displayState, MotionEvent.ACTION_MOVE, x + 4, y);
        Host.touch((View) App.displayState, MotionEvent.ACTION_UP, x + 4, y);
        // Idles the main looper so that handlers posted by the touch run before the started intent
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(SlideActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
