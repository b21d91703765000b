package co.torvalor.layoutmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The header's share zone → share dialog → preview pages saved as JPEGs → SEND intent to the chosen target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAlbumPagesTest {

    /**
     * Registered as the installed share target; the sent intent must name exactly this component.
     */
    static final ComponentName TARGET = new ComponentName("org.example.share", "org.example.share.SendActivity");

    @Test
    public void shareZoneTapSendsThePagesAsJpegsToTheChosenTarget() throws Exception {
        // Device state: an installed app that takes shared images.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Both actions are accepted so the app may send one page or several; either shape is
        // checked at the end.
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("image/*");
        // The activity is added before its intent filter is attached to it.
        shadowOf(App.instance.getPackageManager()).addActivityIfNotPresent(TARGET);
        shadowOf(App.instance.getPackageManager()).addIntentFilterForActivity(TARGET, filter);
        // The device's media store as it serves an app targeting SDK 22: rows may name their file (_data).
        LegacyMediaStore media = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        App app = (App) App.instance;
        // Called only after TARGET and its filter are in the package manager.
        app.loadImageShareTargets();
        app.loadMultipleShareTargets();

        Main main = Host.startMain().get();
        HeaderItem header = App.layoutController.getAlbum(0).header;
        // Ten pixels inside the header's right edge at its vertical centre; for a header with
        // right 1280, top 0 and bottom 100 this taps (1270, 50).
        Host.tap(App.displayState, header.right - 10, (header.top + header.bottom) / 2);

        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertTrue(shareDialog.isShowing());
        View row = findRow(shareDialog.getWindow().getDecorView(), "SendActivity");
        assertNotNull("the installed target is listed", row);
        // Taps 5 px inside the top-left corner of the matched row.
        Host.tap(row, 5, 5);

        // The host's WebView draws nothing and never finishes a page: finish each loaded page as a device does.
        Intent[] started = new Intent[1];
        String[] finished = new String[1];
        Host.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                WebView web = d.findViewById(R.id.select_ablum_webView);
                String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
                // Each new URL is finished once; remembering the last one stops a repeated
                // onPageFinished for the same page on later polls.
                if (url != null && !url.equals(finished[0])) {
                    finished[0] = url;
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                }
            }
            // Polling stops at the first started activity; if 30 s pass it stays null and the next
            // assertion fails.
            started[0] = shadowOf(main).getNextStartedActivity();
            return started[0] != null;
        }, 30000);
        Intent sent = started[0];
        assertNotNull("a share intent was started", sent);
        assertEquals(TARGET, sent.getComponent());
        assertEquals("image/*", sent.getType());
        File[] jpegs = new File(App.tempDir).listFiles((d, n) -> n.startsWith("Share_") && n.endsWith(".jpg"));
        assertTrue(jpegs.length >= 1);
        // Each JPEG must be inserted into the media store exactly once.
        assertEquals("each page's JPEG goes to the media store", jpegs.length, media.paths.size());
        for (String path : media.paths) assertTrue(new File(path).getName().startsWith("Share_"));
        // A single page may go as SEND with one stream; otherwise it must be SEND_MULTIPLE with
        // one URI per JPEG.
        if (Intent.ACTION_SEND.equals(sent.getAction())) {
            assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else {
            assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
            ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(jpegs.length, uris.size());
        }
    }

    /** A media store that keeps the rows' file paths, as the device's does for a pre-Q target. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Paths are kept in insert order; the returned row id is the list size, so the first
         * insert gets id 1.
         */
        final ArrayList<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }
        /**
         * Only insert records anything: query returns null, and delete and update change nothing
         * and report 0 rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Depth-first search that returns the first descendant with a non-null tag whose
     * share_list_item text contains the label. findViewById also matches the child itself, and a
     * child that fails the test is searched into before its next sibling.
     */
    static View findRow(View v, String label) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                TextView t = c.findViewById(R.id.share_list_item);
                if (c.getTag() != null && t != null && t.getText().toString().contains(label)) return c;
                View r = findRow(c, label);
                if (r != null) return r;
            }
        }
        return null;
    }
}
