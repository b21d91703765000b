/*
 * Checks that the GL test screen's Down and Up buttons move the renderer's vertical offset, and
 * that Half and Full change the alpha of the quads it draws. Main starts first and the test waits
 * for the albums to load. It then writes an 800×500 JPEG into /mnt/sdcard/Pictures for the screen
 * to read, builds the test activity and calls the shared renderer's surface callbacks itself. The
 * drawn quads are read through RendererStateTest.frame. Any card or folder the test created is
 * removed in the finally block.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import co.torvalor.display.GestureGLSurfaceView;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.display.RendererStateTest;
import co.torvalor.picture.BmpMgr;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The GL test screen's buttons act on the renderer's view, scroll offset and alpha. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RendererStateTest.FrameRecorder.class)
public class GlTestScreenTest {

    @Test
    public void buttonsScrollTheGlViewAndSetTheRenderersAlpha() throws Exception {
        Host.startMain();
        MyGLRenderer r = MyGLRenderer.instance;
        // The renderer is one static instance shared with Main; the test goes on only once its
        // layout host has at least one page, polling for up to 20 s while the main looper runs.
        assertTrue("albums loaded", Host.idleUntil(() -> r.layoutHost != null && r.layoutHost.getPageCount() > 0, 20000));
        // Device state: the fixed picture the screen reads on every create.
        File card = new File("/mnt/sdcard");
        File dir = new File(card, "Pictures");
        // Records which folders were missing, so the finally block deletes only those this test
        // made and leaves existing ones in place.
        boolean newCard = !card.exists(), newDir = !dir.exists();
        dir.mkdirs();
        File picture = new File(dir, "D.jpg");
        try {
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Activity test = Robolectric.buildActivity(com.galdador.android.lifeimage.Test.class).setup().get();
            ViewGroup frame = test.findViewById(R.id.opengl);
            GestureGLSurfaceView view = (GestureGLSurfaceView) frame.getChildAt(0);
            // The screen's GL view must be the one the renderer holds statically, or the button
            // clicks below would act on a different view.
            assertSame(view, MyGLRenderer.glView);
            // Reading the picture back through the app's picture manager shows the file is
            // readable; even at the 640×400 scale it still reports the 800-pixel source width.
            BmpMgr read = App.pictureManager.getEntryByPath(picture.getPath(), null, null).source.getScaledManager(640, 400, 100);
            assertTrue(read.isLoaded());
            assertEquals(800, read.getSourceWidth());

            // The surface callbacks are called directly, with null GL handles and the view's own
            // size.
            r.onSurfaceCreated(null, null);
            r.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            assertTrue("pictures drawn", Host.idleUntil(() -> RendererStateTest.frame(r).size() > 1, 20000));

            test.findViewById(R.id.Down).performClick();
            test.findViewById(R.id.Down).performClick();
            float[] offset = new float[2];
            r.fillOffset(offset);
            // Two Down clicks leave the y offset at 20, so each click is a step of 10; one Up
            // click takes it back to 10.
            assertEquals(20f, offset[1], 0f);
            test.findViewById(R.id.Up).performClick();
            r.fillOffset(offset);
            assertEquals(10f, offset[1], 0f);

            test.findViewById(R.id.Half).performClick();
            // After Half, no recorded quad may have an alpha above 0.5; after Full, at least one
            // must.
            assertTrue(maxAlpha(RendererStateTest.frame(r)) <= 0.5f);
            test.findViewById(R.id.Full).performClick();
            assertTrue(maxAlpha(RendererStateTest.frame(r)) > 0.5f);
        } finally {
            picture.delete();
            if (newDir) {
                dir.delete();
            }
            if (newCard) {
                card.delete();
            }
        }
    }

    /**
     * Takes alpha from index 1 of each recorded quad. An empty list gives 0, which passes the Half
     * check but fails the Full one.
     */
    private static float maxAlpha(List<float[]> quads) {
        float max = 0;
        for (float[] q : quads) {
            max = Math.max(max, q[1]);
        }
        return max;
    }
}
