package co.torvalor.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;

/**
 * The GL thread's callbacks run on the album Main loaded (the first-run tutorial album). The host's GLES draws
 * nothing, so the GL calls of a frame are recorded: which texture each textured quad is drawn with, and its alpha.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RendererStateTest.FrameRecorder.class)
public class RendererStateTest {

    @Test
    public void drawsEachItemAtScrollOffsetAndZoomAndRecreatesTexturesAfterSurfaceLoss() throws Exception {
        Main main = Host.startMain().get();
        MyGLRenderer r = MyGLRenderer.instance;
        assertTrue("albums loaded", Host.idleUntil(() -> !items(r).isEmpty(), 20000));
        GestureGLSurfaceView view = MyGLRenderer.glView;
        int w = view.getWidth(), h = view.getHeight();

        r.onSurfaceCreated(null, null);
        int[] names = r.textureNames.clone();
        assertEquals("a name per slot", 1000, distinctNonZero(names));
        r.onSurfaceChanged(null, w, h);
        assertEquals(w, MyGLRenderer.screenWidth);
        assertEquals(h, MyGLRenderer.screenHeight);
        r.onDrawFrame(null);
        List<PictureTiles> items = items(r);
        assertTrue("pictures bound on the GL thread", Host.idleUntil(() -> allBound(r, items), 20000));
        List<float[]> quads = frame(r);
        assertTrue("every item drawn with its texture", quads.size() >= items.size() && drawn(quads).containsAll(itemNames(r, items)));

        // Scroll offset (the view's scroll, as ScrollController and the Up/Down buttons move it) and horizontal offset.
        PictureTiles s = items.get(items.size() - 1);
        float x = s.centerX, y = s.centerY;
        view.scrollTo(0, 72);
        float[] offset = new float[2];
        r.fillOffset(offset);
        assertArrayEquals(new float[] { 0, 72 }, offset, 0f);
        frame(r);
        assertEquals(y + 72f / h, s.centerY, 1e-4);
        view.scrollTo(0, 0);
        r.setOffset(64);
        frame(r);
        assertEquals(x + 64f / h, s.centerX, 1e-4);
        assertEquals(y, s.centerY, 1e-4);
        r.setOffset(0);

        // Zoom: the quad's half width grows with it.
        float halfWidth = s.tiles[0][0].vertexBuffer.get(6);
        r.setZoom(2);
        frame(r);
        assertEquals(2 * halfWidth, s.tiles[0][0].vertexBuffer.get(6), 2f / h);
        r.setZoom(1);
        frame(r);
        assertEquals(x, s.centerX, 1e-4);

        // The focused item is taken out of the drawing until it is put back.
        int name = r.textureNames[s.tiles[0][0].textureId];
        r.removeItem(s.photo);
        assertFalse(drawn(frame(r)).contains(name));
        r.addItem(s.photo);
        assertTrue(drawn(frame(r)).contains(name));

        // Surface loss after the mode button took the app to browse and back to edit mode, which pauses the renderer's
        // texture checks: a new context gets new texture names, and every picture is uploaded again.
        for (int i = 0; i < 2; i++) {
            Main.modeButton.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(main.isEditMode() && MyGLRenderer.paused);
        r.onSurfaceCreated(null, null);
        for (int i = 0; i < names.length; i++) {
            assertNotEquals(names[i], r.textureNames[i]);
        }
        assertFalse(allBound(r, items));
        r.onDrawFrame(null);
        assertTrue("pictures bound again", Host.idleUntil(() -> allBound(r, items), 20000));
        assertTrue(drawn(frame(r)).containsAll(itemNames(r, items)));
    }

    private static List<PictureTiles> items(MyGLRenderer r) {
        List<PictureTiles> list = new ArrayList<>();
        for (int i = 0; r.layoutHost != null && i < r.layoutHost.getPageCount(); i++) {
            PhotoLayout page = (PhotoLayout) r.layoutHost.getPageAt(i)[3];
            PhotoItem item;
            for (int k = 0; (item = page.getItem(k)) != null; k++) {
                list.add(item.getStyle());
            }
        }
        return list;
    }

    private static boolean allBound(MyGLRenderer r, List<PictureTiles> items) {
        for (PictureTiles s : items) {
            int slot = s.tiles[0][0].textureId;
            if (slot < 0 || r.textureLevels[slot] != s.currentLevel) {
                return false;
            }
        }
        return true;
    }

    private static Set<Integer> itemNames(MyGLRenderer r, List<PictureTiles> items) {
        Set<Integer> set = new HashSet<>();
        for (PictureTiles s : items) {
            set.add(r.textureNames[s.tiles[0][0].textureId]);
        }
        return set;
    }

    private static int distinctNonZero(int[] names) {
        Set<Integer> set = new HashSet<>();
        for (int n : names) {
            if (n != 0) {
                set.add(n);
            }
        }
        return set.size();
    }

    private static Set<Integer> drawn(List<float[]> quads) {
        Set<Integer> set = new HashSet<>();
        for (float[] q : quads) {
            set.add((int) q[0]);
        }
        return set;
    }

    /** Draws one frame as the GL thread does and returns its textured quads as {texture name, alpha}. */
    public static List<float[]> frame(MyGLRenderer r) {
        FrameRecorder.quads = new ArrayList<>();
        FrameRecorder.thread = Thread.currentThread();
        r.onDrawFrame(null);
        FrameRecorder.thread = null;
        return FrameRecorder.quads;
    }

    /** The host's GLES, which draws nothing, recording the textured quads drawn on the recording thread. */
    @Implements(GLES20.class)
    public static class FrameRecorder extends ShadowGLES20 {
        static volatile Thread thread;
        static List<float[]> quads = new ArrayList<>();
        static int boundName, mode;
        static float alpha;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            if (Thread.currentThread() == thread) {
                boundName = texture;
            }
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            if (Thread.currentThread() == thread) {
                mode = x;
            }
        }

        @Implementation
        protected static void glUniform4f(int location, float x, float y, float z, float w) {
            if (Thread.currentThread() == thread) {
                alpha = w;
            }
        }

        @Implementation
        protected static void glDrawArrays(int drawMode, int first, int count) {
            if (Thread.currentThread() == thread && mode == 0) {
                quads.add(new float[] { boundName, alpha });
            }
        }
    }
}
