/*
 * Copies, sizes, clears and deletes files and directory trees under an album root, with import and
 * export of albums between that root and a removable storage card. Album export and import each
 * find a card mount point, then call copyDirectory, which makes the target with ensureDirectory
 * and walks the source, calling copyFile for each file and itself for each subdirectory. Results
 * are int codes: 1 means success, negative values are failures, and the first failure stops the
 * whole walk. The album root is a static path built once from App.lifeImageDir.
 */
package co.torvalor.storage;

import com.galdador.android.lifeimage.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Ends with a slash, so an album name is appended directly, giving e.g. albumDir + "Trip".
     */
    public static String albumDir = App.lifeImageDir + "/Albums/";

    /**
     * Sums the byte lengths of all files below the directory, recursing into subdirectories; a
     * path that is not a readable directory counts as 0.
     */
    public static double getDirectorySize(File directory) {
        double size = 0.0d;
        File[] children = directory.listFiles();
        if (children == null) {
            return size;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                size += getDirectorySize(child);
            } else {
                size += (double) child.length();
            }
        }
        return size;
    }

    // Returns 1 on success or when the target already matches, -2 if the source is missing,
    // -3 if the target cannot be created and -4 on an I/O error.
    public static int copyFile(File src, File dst) {
        // Skips the copy when both files exist with equal lengths, but .htm files are always
        // copied again.
        if (!src.getName().toLowerCase().endsWith(".htm") && src.exists() && dst.exists() && src.length() == dst.length()) {
            return 1;
        }
        if (!src.exists()) {
            return -2;
        }
        if (!dst.exists()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return -3;
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;
        BufferedInputStream bfis = null;
        int ret = 1;
        try {
            fis = new FileInputStream(src);
            bfis = new BufferedInputStream(fis);
            // FileOutputStream truncates an existing target, so a longer old file is fully
            // replaced rather than partly overwritten.
            fos = new FileOutputStream(dst);
            bfos = new BufferedOutputStream(fos);
            byte[] tmp = new byte[10240];
            while (true) {
                int len = bfis.read(tmp);
                if (len == -1) {
                    break;
                }
                bfos.write(tmp, 0, len);
            }
            System.gc();
        } catch (IOException e2) {
            e2.printStackTrace();
            ret = -4;
        }
        if (bfis != null) {
            try {
                bfis.close();
            } catch (IOException e22) {
                e22.printStackTrace();
            }
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e222) {
                e222.printStackTrace();
            }
        }
        // Output is flushed and closed after the inputs; a failure here turns an otherwise
        // complete copy into -4.
        if (bfos != null) {
            try {
                bfos.flush();
                bfos.close();
            } catch (IOException e3) {
                e3.printStackTrace();
                ret = -4;
            }
        }
        if (fos == null) {
            return ret;
        }
        try {
            fos.close();
            return ret;
        } catch (IOException e4) {
            e4.printStackTrace();
            return -4;
        }
    }

    public static int exportAlbum(String albumName) {
        // Called before the copy starts; -5 is returned when no card mount point is found.
        App.displayController.localizeAlbumPaths(albumName);
        String extPath = getExternalStoragePath();
        if (extPath == null || extPath == "") {
            return -5;
        }
        return copyDirectory(albumDir + albumName, extPath + "/LifeImage/" + albumName);
    }

    public static int copyDirectory(String src, String dst) {
        // Making the target first means an empty or missing source still yields an empty target
        // directory and a result of 1.
        if (!ensureDirectory(dst)) {
            return -1;
        }
        File[] files = new File(src).listFiles();
        if (files == null || files.length == 0) {
            return 1;
        }
        // Entries that are neither files nor directories are skipped; on the first non-1 result
        // the code is passed up and anything already copied stays in place.
        for (int i = 0; i < files.length; i++) {
            int ret;
            String str;
            if (files[i].isFile()) {
                ret = copyFile(files[i], new File(dst + File.separator + files[i].getName()));
                if (ret != 1) {
                    return ret;
                }
            } else if (files[i].isDirectory()) {
                str = src + File.separator + files[i].getName();
                ret = copyDirectory(str, dst + File.separator + files[i].getName());
                if (ret != 1) {
                    return ret;
                }
            }
        }
        return 1;
    }

    /**
     * Probes fixed mount points in order and returns the first that exists, or null if none do.
     */
    public static String getExternalStoragePath() {
        String extPath = null;
        if (new File("/mnt/external_sd").exists()) {
            extPath = "/mnt/external_sd";
        } else if (new File("/storage/sdcard1/").exists()) {
            extPath = "/storage/sdcard1/";
        } else if (new File("/mnt/sdcard/external_sd").exists()) {
            extPath = "/mnt/sdcard/external_sd";
        } else if (new File("/mnt/sdcard/external_sdcard").exists()) {
            extPath = "/mnt/sdcard/external_sdcard";
        }
        return extPath;
    }

    public static int importAlbum(String albumName) {
        String extPath = getExternalStoragePath();
        if (extPath == null || extPath == "") {
            return -5;
        }
        return copyDirectory(extPath + "/LifeImage/" + albumName, albumDir + albumName);
    }

    /**
     * Returns bare entry names under the card's LifeImage folder, or null when there is no card or
     * that folder cannot be listed.
     */
    public static String[] listExternalImages() {
        String extPath = getExternalStoragePath();
        if (extPath == null || extPath == "") {
            return null;
        }
        String[] strArr = new File(extPath + "/LifeImage/").list();
        return strArr;
    }

    // Creates every missing directory along the path, retrying once after a short pause.
    public static boolean ensureDirectory(String dirPath) {
        if (!new File(dirPath).exists()) {
            // The slash search starts at index 1, so a leading slash is never treated as a
            // boundary; for "/a/b" the loop makes "/a", then "/a/b", then ends when indexOf
            // returns -1.
            int prevPath = 0;
            do {
                prevPath++;
                prevPath = dirPath.indexOf('/', prevPath);
                String partialPath;
                if (prevPath > 0) {
                    partialPath = dirPath.substring(0, prevPath);
                } else {
                    partialPath = dirPath;
                }
                File cur = new File(partialPath);
                // A failed mkdir gets one retry after 500 ms; if that fails too, the rest of the
                // path is not attempted.
                if (!cur.exists() && !cur.mkdir()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    if (!cur.mkdir()) {
                        break;
                    }
                }
            } while (prevPath >= 0);
            // Success is judged by the full path existing afterwards, not by each mkdir result.
            if (new File(dirPath).exists()) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static void deleteDirectory(String dir) {
        File dirObject = new File(dir);
        if (dirObject.exists()) {
            File[] files = dirObject.listFiles();
            // Children are removed depth-first because File.delete fails on a non-empty directory;
            // delete results are ignored, so leftovers stay silently.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(dir + "/" + files[i].getName());
                } else {
                    files[i].delete();
                }
            }
            dirObject.delete();
        }
    }

    /**
     * Empties the directory the same way deleteDirectory does but keeps the directory itself.
     */
    public static void clearDirectory(String dir) {
        File dirObject = new File(dir);
        if (dirObject.exists()) {
            File[] files = dirObject.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(dir + "/" + files[i].getName());
                } else {
                    files[i].delete();
                }
            }
        }
    }

    public static void createNoMediaFile(String dir) {
        // On Android a .nomedia file makes the media scanner skip this directory.
        File noMediaFile = new File(dir + File.separator + ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteNoMediaFile(String dir) {
        File noMediaFile = new File(dir + File.separator + ".nomedia");
        if (noMediaFile.exists()) {
            noMediaFile.delete();
        }
    }
}
