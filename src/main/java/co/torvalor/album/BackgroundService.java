/*
 * Worker thread that runs queued Runnables in order, one at a time, and sleeps 300000 ms between
 * passes. enqueue adds a task under the list's lock and interrupts the thread, so a sleeping
 * worker drains the queue at once.
 */
package co.torvalor.album;

import java.util.LinkedList;

public class BackgroundService extends Thread {
    boolean running = true;
    LinkedList tasks = new LinkedList();

    public BackgroundService() {
        this.tag = "alert ";
    }

    /**
     * The head is read under the lock but run outside it, so enqueue is not blocked while a task
     * runs. The head is removed only after it has run, then the method repeats until the list is
     * empty; a null entry is skipped but still removed.
     */
    public void drainTasks() {
        boolean hasTask;
        Object head = null;
        synchronized (this.tasks) {
            hasTask = this.tasks.size() >= 1;
            if (hasTask) {
                head = this.tasks.get(0);
            }
        }
        if (hasTask) {
            Runnable runnable = (Runnable) head;
            if (runnable != null) {
                runnable.run();
            }
            synchronized (this.tasks) {
                this.tasks.remove(0);
            }
            this.drainTasks();
        }
    }

    public void enqueue(Runnable runnable) {
        synchronized (this.tasks) {
            this.tasks.add(runnable);
        }
        // An interrupt that arrives while tasks are running stays set, so the next sleep throws at
        // once and the queue is drained again.
        if (!this.isInterrupted()) {
            this.interrupt();
        }
    }

    @Override
    public void run() {
        while (this.running) {
            this.drainTasks();
            try {
                sleep(300000L);
            } catch (InterruptedException e) {
                // woken early by enqueue()
            }
        }
    }

    String tag;
}
