/*
 * File helpers: a filename-friendly timestamp, and a single-file copy that creates missing parent
 * folders, treats an existing destination of equal size as already copied, and carries the
 * source's modification time over to the copy.
 */
package com.galdador.android.lifeimage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    public static String getTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        // Fields are separated by hyphens and the hour uses a 24-hour clock, giving 19 characters;
        // Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        return format.format(date);
    }

    /**
     * Returns false when the source is missing, a stream cannot be opened, or reading, writing or
     * closing throws. Paths that are equal when case is ignored count as success, and nothing is
     * copied.
     */
    public static boolean copyFile(String src, String dst, boolean replace) {
        // return true if success

        if (src.compareToIgnoreCase(dst) == 0) {
            return true;
        }

        File f = new File(src);
        if (!f.exists()) {
            return false;
        }

        // dst must contain '/'. For "/x/y/b.jpg" the parent is "/x/y"; with no '/', substring(0,
        // -1) throws.
        String parent = dst.substring(0, dst.lastIndexOf('/'));
        File dir = new File(parent);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        f = new File(dst);
        if (f.exists()) {

            if (replace) {
                f.delete();
            } else {

                File f2 = new File(src);

                // When replace is false, only the byte lengths are compared; equal lengths return
                // true without reading either file.
                if (f.length() == f2.length()) {
                    return true;
                } else {
                    f.delete();
                }
            }
        }

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
        }

        catch (FileNotFoundException e) {
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            return false;
        }

        byte[] buf = new byte[1024];
        int len;
        boolean ok = true;

        try {
           while ((len = in.read(buf)) != -1) {
                if (len > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            ok = false;
        }
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();

            ok = false;
        }

        File file = new File(dst);
        // The copy takes the source's modification time; this step runs even when ok is false.
        file.setLastModified(new File(src).lastModified());

        return ok;
    }
}
