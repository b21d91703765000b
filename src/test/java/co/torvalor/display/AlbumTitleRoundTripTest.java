/*
 * Exports one album twice with a title full of markup characters and non-ASCII symbols, checks
 * that the title line is escaped exactly once rather than again on the second export, then loads
 * the page back, exports it again and expects the same line, so loading must unescape it.
 */
package co.torvalor.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdador.android.lifeimage.App;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Album.htm keeps an album's title through repeated exports and a load (as the renderer's pages are saved). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTitleRoundTripTest {

    @Test
    public void titleIsEscapedOncePerExportAndLoadsBack() throws Exception {
        Album album = App.displayController.getAlbum("Titles");
        album.setTitle("Tom&Jerry's<\"trip\">©®");
        assertTrue(album.exportHtml("", "", "Album.htm", false));
        assertTrue(album.exportHtml("", "", "Album.htm", false));
        // Worked example: & becomes &amp;, ' becomes &apos;, < and > become &lt; and &gt;, "
        // becomes &quot;, and the two symbols become numeric references 169 and 174, with a space
        // inside each side of the tag.
        String line = "    <title> Tom&amp;Jerry&apos;s&lt;&quot;trip&quot;&gt;&#169;&#174; </title>";
        assertEquals(line, titleLine());

        assertTrue(App.displayController.loadAlbumHtml("Titles", new String[1]));
        assertTrue(App.displayController.findAlbum("Titles").exportHtml("", "", "Album.htm", false));
        assertEquals(line, titleLine());
    }

    /**
     * Returns the first line containing the title tag, or null, which then fails the comparison.
     */
    private static String titleLine() throws Exception {
        File file = new File(App.lifeImageDir + "/Albums/Titles/Album.htm");
        for (String l : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (l.contains("<title>")) {
                return l;
            }
        }
        return null;
    }
}
