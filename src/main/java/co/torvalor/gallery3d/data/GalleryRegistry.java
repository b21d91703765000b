package co.torvalor.gallery3d.data;

import co.torvalor.gallery3d.app.GalleryAppHook;

import java.io.File;
import java.util.Arrays;

/**
 * The gallery's cache folder. It is kept under its byte limit by deleting the least recently
 * modified files first.
 */
public class GalleryRegistry {
    private final File dir;
    private final long limit;

    public GalleryRegistry(GalleryAppHook hook, File dir, long limit) {
        this.dir = dir;
        this.limit = limit;
        trim();
    }

    private synchronized void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new OldestFirst());
        for (int i = 0; i < files.length && total > limit; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }
}
