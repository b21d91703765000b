/*
 * Edits the first album in a running Main by adding a blank item and then a memo whose text holds
 * non-ASCII brackets, and snapshots the album's items, title and name. It then restarts Main and
 * checks the written Album.htm, the copied tutorial photo and AlbumListInfo.dat. Last, it checks
 * that the album rebuilt from those files matches the snapshot item for item. describe turns each
 * album into comparable strings, so the snapshot must be taken before the restart replaces the
 * album object.
 */
package co.torvalor.layoutmgr;

import static org.junit.Assert.*;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** An edit, then leaving the app, writes the albums; the next start of Main reads the same albums and items back. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadAlbumsTest {

    @Test
    public void editThenLeaveWritesAlbumsThatLoadBack() throws Exception {
        ActivityController<Main> main = Host.startMain();
        LayoutController lc = App.layoutController;
        // Both conditions are needed: albums exist and the first one is ready; idleUntil returns
        // false when 20 s pass, which fails the assertion.
        assertTrue(Host.idleUntil(() -> lc.getItemCount() > 0 && lc.getAlbum(0).isReady(), 20000));
        AlbumPageLayout album = lc.getAlbum(0);
        // The memo is later read at before + 1, one slot past the blank item added next.
        int before = album.getLayoutCount();

        main.get().findViewById(R.id.action_blank).performClick();
        assertTrue(Host.idleUntil(() -> album.getLayoutCount() == before + 1, 5000));
        // a memo whose text holds CJK angle brackets: "text", type, then another button ends the edit
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.get().findViewById(R.id.action_text).performClick();
        // The 600 ms gaps keep consecutive button taps apart so Main does not drop one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.find(main.get().findViewById(android.R.id.content), EditText.class).setText("\u3008Spring\u3009 trip");
        main.get().findViewById(R.id.action_more).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Taken before the restart, while the edited album object is still live.
        List<String> items = describe(album);
        String title = album.getTitle();
        String name = album.getAlbumName();
        int albums = lc.getItemCount();

        // Leaving writes the albums; the next start loads the album list and each album's page from the files.
        Host.restart(main);
        File dir = new File(App.lifeImageDir + "/Albums/" + name);
        String htm = new String(Files.readAllBytes(new File(dir, "Album.htm").toPath()), "UTF-8");
        // The page file must open with its sort comment and name the blank item as BLANK.
        assertTrue(htm, htm.startsWith("<!-- Sort="));
        assertTrue(htm.contains("BLANK"));
        assertTrue(new File(dir, "Photo/image_tutorial_1.jpg").isFile());
        String list = new String(Files.readAllBytes(new File(App.lifeImageDir + "/Albums/AlbumListInfo.dat").toPath()));
        // After trimming, the list file must end with a semicolon and then this album's name.
        assertTrue(list, list.trim().endsWith(";" + name));
        assertEquals(albums, lc.getItemCount());
        AlbumPageLayout loaded = lc.getAlbum(0);
        // A different object proves the album was rebuilt from the files rather than kept in
        // memory.
        assertNotSame(album, loaded);
        assertEquals(name, loaded.getAlbumName());
        assertEquals(items, describe(loaded));
        // The non-ASCII brackets must survive the write and the UTF-8 read unchanged.
        assertEquals("\u3008Spring\u3009 trip", ((MemoItem) loaded.getLayout(before + 1)).getText());
        assertEquals(title, loaded.getTitle());
    }

    private static List<String> describe(AlbumPageLayout page) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < page.getLayoutCount(); i++) {
            LayoutItem item = page.getLayout(i);
            // Each line is the class name, rows x columns and, for photos only, the bare file
            // name, so the comparison ignores folder paths. For example, a photo spanning 2 rows
            // and 1 column at Photo/image_tutorial_1.jpg gives "PhotoItem 2x1
            // image_tutorial_1.jpg", and a memo gives "MemoItem 1x2 " with a trailing space.
            out.add(item.getClass().getSimpleName() + " " + item.rowSpan + "x" + item.colSpan + " "
                    + (item instanceof PhotoItem ? new File(((PhotoItem) item).getPath()).getName() : ""));
        }
        return out;
    }
}
