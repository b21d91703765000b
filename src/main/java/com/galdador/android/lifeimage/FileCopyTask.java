/*
 * Background copier. enqueue adds a source/destination pair to a static FIFO queue, asks the data
 * cache to show copy state, and starts one worker thread if none is running. The worker copies
 * each pair with FileUtils.copyFile, puts failed pairs back at the tail, and sleeps a second after
 * a failure or an empty poll.
 */
package com.galdador.android.lifeimage;

import java.util.LinkedList;
import java.util.Queue;

public class FileCopyTask implements Runnable {

    /**
     * Each element is an Object[2] holding {source path, destination path}; every access locks the
     * queue itself.
     */
    private static Queue queue = new LinkedList();

    private static boolean started = false;

    private static boolean stopped = false;

    public static int getPendingCount() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public static void enqueue(String src, String dst) {
        Object objs[] = new Object[2];
        objs[0] = src;
        objs[1] = dst;

        synchronized (queue) {
            queue.add(objs);
        }

        App.dataCache.requestCopy(0, true);

        // started stays true while the worker loop runs, so later calls only add to the queue.
        if (!started && !stopped) {
            started = true;

            Thread t = new Thread(new FileCopyTask());
            t.start();
        }
    }

    private Object takeNext() {
        Object object = null;

        synchronized (queue) {
            object = queue.poll();
        }

        // This runs on every empty poll, so while the worker is idle a hint hide is requested
        // about once a second.
        if (object == null)
        {
            // When the queue is empty, the copying hint is hidden 2000 ms later.
            App.dataCache.hideHint(2000, true);
        }
        return object;
    }

    @Override
    public void run() {

        while (!stopped) {
            Object objs[] = (Object[]) takeNext();
            if (objs != null) {
                boolean result = false;
                try {
                    result = FileUtils.copyFile((String) objs[0], (String) objs[1], false);
                } catch (Throwable t) {
                    // eat this
                }

                if (!result) {
                    // Re-enqueueing puts the pair behind any others, so one failing copy does not
                    // hold up the rest; it is retried on later passes with no cap on attempts.
                    enqueue((String) objs[0], (String) objs[1]);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) { /* no-op */
                    }
                }

                objs[0] = null;
                objs[1] = null;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) { /* no-op */
                }
            }
        }
        started = false;
    }

}
