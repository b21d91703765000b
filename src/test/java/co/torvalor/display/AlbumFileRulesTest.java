/*
 * Test in three stages sharing one album folder, Rules, under App.lifeImageDir. First, an ObjInfo
 * is written to XML and parsed back. Then an Album.htm carrying that XML as a tag and two DrawPic
 * calls, one relative and one to a picture on a created SD card path, is loaded by the display
 * controller and localised. Last, FileUtil.copyFile's return codes are checked. Album.htm is
 * rewritten between stages, and the card folder is deleted in between while its File is kept for
 * building a path that no longer exists.
 */
package co.torvalor.display;

import static org.junit.Assert.*;

import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;
import co.torvalor.storage.FileUtil;
import com.galdador.android.lifeimage.App;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ObjInfo tag survives Album.htm, absolute picture paths are localised, FileUtil.copyFile's codes. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFileRulesTest {

    @Test
    public void albumFileTagsPathsAndCopies() throws Exception {
        // ObjInfo: every written field comes back; unset ones are left out; the text keeps &, <, quotes and newlines.
        ObjInfo memo = new ObjInfo();
        memo.setType(ObjType.TEXT);
        memo.setIndex(3);
        memo.setRowCount(2);
        memo.setColsCount(1);
        String text = "Tom & Jerry's <b>\"trip\"</b>\nday 2";
        memo.setText(text);
        memo.setCondition("yellow");
        String xml = memo.toXml();
        // The XML may contain none of < > " or ', though the text has all four; (?s) lets the dot
        // also match the text's newline.
        assertFalse(xml, xml.matches("(?s).*[<>\"'].*"));
        // Fields never set on memo must be left out of the XML entirely.
        assertFalse(xml.contains("offsetX") || xml.contains("timeStamp") || xml.contains("itemCount"));
        ObjInfo back = ObjInfo.parseXml(xml);
        assertEquals(ObjType.TEXT, back.getType());
        assertEquals(3, back.getIndex());
        assertEquals(2, back.getRowCount());
        assertEquals(text, back.getText());
        // A textindex element with non-numeric content, written with the same delimiters, is
        // inserted before the closing objInfo tag; parsing must still succeed and give 0.
        assertEquals(0, ObjInfo.parseXml(xml.replace("\u3008/objInfo", "\u3008textindex\u3009x\u3008/textindex\u3009\u3008/objInfo")).getTextIndex());

        // The same tag read back from an Album.htm page by the album loader.
        String dir = App.lifeImageDir + "/Albums/Rules";
        File pic = new File(dir + "/Photo/a.jpg");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), new byte[] {1, 2, 3});
        File card = null;
        for (String path : new String[] {"/mnt/external_sd", "/storage/sdcard1", "/mnt/sdcard/external_sd", "/mnt/sdcard/external_sdcard"}) {
            if (new File(path).mkdirs()) { card = new File(path); break; }
        }
        assertNotNull("none of FileUtil's SD card paths can be created on this machine", card);
        try {
            File outside = new File(card, "DCIM/b.jpg");
            outside.getParentFile().mkdirs();
            Files.write(outside.toPath(), new byte[] {4, 5, 6, 7});
            // The header comment carries Sort, Width and Height; the first DrawPic is relative to
            // the album folder, the second uses the card's absolute path, and the Tag line follows
            // the first, whose item 0 is read back below.
            String page = "<!-- Sort=x Width=1280 Height=600 -->\n<html><head><title> Rules </title></head><body>\n"
                    + "<canvas id='myCanvas' width='1280px' height='630px'>x</canvas>\n<script type='text/javascript' id='scrpt'>\n"
                    + "DrawPic('Pic','Photo/a.jpg', 0, 0, 100, 100, 10, 20, 100, 100, 100, 100, 0, 0, 255, 255, 255 ,'', 0);\n"
                    + "//Tag=" + xml + "\n"
                    + "DrawPic('Pic','" + outside.getPath() + "', 0, 0, 100, 100, 10, 20, 100, 100, 100, 100, 0, 0, 255, 255, 255 ,'', 0);\n"
                    + "</script></body></html>\n";
            Files.write(new File(dir, "Album.htm").toPath(), page.getBytes(StandardCharsets.UTF_8));
            // The one-element array is passed but its contents are not checked.
            assertTrue(App.displayController.loadAlbumHtml("Rules", new String[1]));
            PhotoItem item = App.displayController.findAlbum("Rules").getOrCreatePage(0).getItem(0);
            assertEquals(text, ObjInfo.parseXml(item.getTag()).getText());

            // Localisation copies the picture from outside into Photo/ and points the page at the copy.
            App.displayController.localizeAlbumPaths("Rules");
            String local = new String(Files.readAllBytes(new File(dir, "Album.htm").toPath()), StandardCharsets.UTF_8);
            assertTrue(local, local.contains("'Photo/b.jpg'") && !local.contains(outside.getPath()));
            assertEquals(4, new File(dir + "/Photo/b.jpg").length());
            // The Complete marker appears after every outside picture was copied; in the next
            // stage, with the source gone, it is not created.
            assertTrue(new File(dir + "/Photo/Complete").exists());
        } finally {
            // card is not null here because of the assertion above; deleting it also leaves the
            // next stage's card path pointing at a missing file.
            FileUtil.deleteDirectory(card.getPath());
        }

        // A picture on a card that is gone, whose copy already stands in Photo/: the copy stays, and the page keeps the card's path.
        File copy = new File(dir + "/Photo/c.jpg");
        // A 5-byte c.jpg already stands in Photo/ under the same name as the vanished source.
        Files.write(copy.toPath(), new byte[] {1, 2, 3, 4, 5});
        // Removed so that its absence afterwards shows this run did not mark completion.
        new File(dir + "/Photo/Complete").delete();
        String gone = new File(card, "DCIM/c.jpg").getPath();
        Files.write(new File(dir, "Album.htm").toPath(), ("<html><body><script type='text/javascript' id='scrpt'>\n"
                + "DrawPic('Pic','" + gone + "', 0, 0, 100, 100, 10, 20, 100, 100, 100, 100, 0, 0, 255, 255, 255 ,'', 0);\n"
                + "</script></body></html>\n").getBytes(StandardCharsets.UTF_8));
        App.displayController.localizeAlbumPaths("Rules");
        assertEquals(5, copy.length());
        assertTrue(new String(Files.readAllBytes(new File(dir, "Album.htm").toPath()), StandardCharsets.UTF_8).contains(gone));
        assertFalse(new File(dir + "/Photo/Complete").exists());

        // copyFile: a missing source is -2; a same-length picture counts as copied; an .htm is always copied again.
        assertEquals(-2, FileUtil.copyFile(new File(dir, "none.jpg"), new File(dir, "n.jpg")));
        File same = new File(dir, "same.jpg");
        Files.write(same.toPath(), new byte[] {9, 9, 9});
        // Both files are 3 bytes long, so copyFile returns 1 without writing, shown by the first
        // byte still being 9 instead of the source's 1.
        assertEquals(1, FileUtil.copyFile(pic, same));
        assertEquals(9, Files.readAllBytes(same.toPath())[0]);
        File htmCopy = new File(dir, "copy.htm");
        // An all-zero target of the same length as Album.htm; unlike the .jpg, it must still be
        // overwritten.
        Files.write(htmCopy.toPath(), new byte[Files.readAllBytes(new File(dir, "Album.htm").toPath()).length]);
        assertEquals(1, FileUtil.copyFile(new File(dir, "Album.htm"), htmCopy));
        assertArrayEquals(Files.readAllBytes(new File(dir, "Album.htm").toPath()), Files.readAllBytes(htmCopy.toPath()));
    }
}
