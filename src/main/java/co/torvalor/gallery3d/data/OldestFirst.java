package co.torvalor.gallery3d.data;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modification, the oldest first.
 */
class OldestFirst implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
