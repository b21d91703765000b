package co.torvalor.gallery3d.data;

import android.net.Uri;

/**
 * One media store row the picker shows: its content uri, file path, display name and whether it
 * is a video.
 */
public class GalleryEntry {
    public final Uri uri;
    public final String path;
    public final String name;
    public final boolean video;

    public GalleryEntry(Uri uri, String path, String name, boolean video) {
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.video = video;
    }
}
