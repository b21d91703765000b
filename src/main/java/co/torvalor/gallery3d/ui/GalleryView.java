package co.torvalor.gallery3d.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's worker pool: two threads that load thumbnails off the UI thread.
 */
public class GalleryView {
    private final ExecutorService pool = Executors.newFixedThreadPool(2);

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
