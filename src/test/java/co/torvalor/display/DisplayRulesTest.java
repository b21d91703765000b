package co.torvalor.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.torvalor.picture.BmpMgr;
import java.nio.FloatBuffer;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the display package's geometry that the renderer draws from; no GL and no App caches. */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {
    private static final float E = 1e-5f;

    /** A 400x400 photo at (100, 50) on a 1000x500 image, its crop origin 100 px right of the image's left edge. */
    private static PictureTiles photo() {
        PhotoItem item = new PhotoItem(100, 50, 400, 400, true, 100, 0, 0, 0, new BmpMgr("", 1000, 500, 0, 100, 0, null));
        item.owner = new PhotoLayout(new Album("Rules", false), "Rules", 0);
        return item.getStyle();
    }

    private static float[] floats(FloatBuffer b) {
        float[] f = new float[b.limit()];
        b.get(f).position(0);
        return f;
    }

    @Test
    public void viewportPlacesCropsAndScalesTheQuad() {
        PictureTiles s = photo();
        s.setViewport(1280, 720, 1, 0, 0);
        // The centre in view-height units, x from the view centre and y up from the bottom.
        assertEquals((300 - 640) / 720f, s.centerX, E);
        assertEquals((720 - 250) / 720f, s.centerY, E);
        float d = 400 / 1440f;
        assertArrayEquals(new float[] { -d, d, 0, -d, -d, 0, d, -d, 0, d, d, 0 }, floats(s.tiles[0][0].vertexBuffer), E);
        // The largest square crop of the image, 500x500, starting at the crop origin.
        assertArrayEquals(new float[] { 0.1f, 0, 0.1f, 1, 0.6f, 1, 0.6f, 0 }, floats(s.tiles[0][0].texCoordBuffer), E);

        // Zoom 2 with the page scrolled 100 px: twice the size, moved up by the scroll.
        s.setViewport(1280, 720, 2, 0, 100);
        assertEquals((600 - 640) / 720f, s.centerX, E);
        assertEquals((720 - 300) / 720f, s.centerY, E);
        assertEquals(800 / 1440f, s.tiles[0][0].vertexBuffer.get(6), E);
        assertArrayEquals(new int[] { 200, -100, 800, 800 }, s.getViewRect());

        // Dragging the crop origin keeps the crop inside the image.
        s.moveOrigin(-10000, 0);
        assertArrayEquals(new float[] { 0.5f, 0, 0.5f, 1, 1, 1, 1, 0 }, floats(s.tiles[0][0].texCoordBuffer), E);
        s.moveOrigin(10000, 0);
        assertArrayEquals(new float[] { 0, 0, 0, 1, 0.5f, 1, 0.5f, 0 }, floats(s.tiles[0][0].texCoordBuffer), E);
    }

    @Test
    public void styleStateSurvivesItsStringInAnyLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            PictureTiles a = photo();
            a.setViewport(1280, 720, 1, 0, 0);
            a.applyState(1, 6, 0.5f, 0.25f, 0.75f, 1, 0.5f, 0.8f, 0.1f, 1, true);
            assertTrue(a.hasFrame());
            assertTrue(a.hasSideOverlay());
            // The frame takes its padding from each side of the picture.
            assertEquals((400 - 12) / 1440f, a.tiles[0][0].vertexBuffer.get(6), E);

            PictureTiles b = photo();
            b.setViewport(1280, 720, 1, 0, 0);
            b.parseState(a.toStateString());
            assertEquals(a.toStateString(), b.toStateString());
            assertEquals(0.5f, b.getAlpha(), 0f);
            assertEquals(0.8f, b.getScale(), 0f);
            assertTrue(b.hasFrame());

            // Negative values and a short state change nothing.
            b.applyState(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, true);
            b.parseState("0 0 1.0");
            assertEquals(a.toStateString(), b.toStateString());
            // Mode 0 takes the frame and shadows off again.
            b.applyState(0, 0, 0, 0, 0, 0, -1, -1, -1, 0, true);
            assertFalse(b.hasFrame());
            assertFalse(b.hasSideOverlay());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void meshesFrameThePictureAndAreSharedByTheFactory() {
        // A 600x400 frame 10 px wide at 300 px per unit: lines half a frame outside the picture, the sides
        // reaching half a frame further to cover the corners.
        RectMesh border = RectMesh.createBorder(600, 400, 300, 10, 1, 0, 0, 1, false);
        float l = 610 / 600f, t = 410 / 600f, step = 5 / 300f;
        assertArrayEquals(new float[] { -l, t + step, 0, -l, -t - step, 0, l, t + step, 0, l, -t - step, 0 },
                floats(border.parts[0].vertices), E);
        assertEquals(10, border.parts[0].indexCount);
        assertArrayEquals(new float[] { 1, 0, 0, 1 }, floats(border.parts[0].texCoords), 0f);
        assertNull(RectMesh.createBorder(600, 400, 300, 0, 1, 0, 0, 1, false));

        // The soft shadow quad reaches 6 px past each side and carries its shader parameters.
        RectMesh shadow = RectMesh.createShadowBorder(600, 400, 4, 300, 1, false);
        assertEquals(612 / 600f, shadow.parts[0].vertices.get(6), E);
        assertArrayEquals(new float[] { 612 / 600f, 412 / 600f, 5, 1 / 300f }, floats(shadow.parts[0].texCoords), E);

        assertSame(ShadowBorderFactory.getBorder(600, 400, 300, 10, 1, 0, 0, 1, false),
                ShadowBorderFactory.getBorder(600, 400, 300, 10, 1, 0, 0, 1, false));
        assertNull(ShadowBorderFactory.getShadowBorder(0, 400, 4, 300, 1, false));
        assertNull(ShadowBorderFactory.getStripBorder(600, 400, 300, 0, 5, 2, 1, 0, 0));
    }
}
