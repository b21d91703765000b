/*
 * Runs queued Runnables on a pool of at most 12 worker threads. enqueue adds a task under the
 * tasks lock, then ensureWorkers interrupts sleeping workers and starts one more thread while
 * tasks are pending and the pool is below the cap; each TaskWorker pulls work through takeTask.
 * The static stopped flag is shared by every executor: shutdown sets it, enqueue then refuses
 * tasks, and worker loops end.
 */
package co.torvalor.task;

import android.app.Activity;

import co.torvalor.listener.OnDetachListener;

import java.util.LinkedList;
import java.util.Queue;

public class TaskExecutor implements OnDetachListener {

   private static final int MAX_WORKER_NUM = 12;
   /**
    * Static, so shutdown on any instance stops the workers of all executors, and nothing here sets
    * it back to false.
    */
   public static boolean stopped = false;
   private Queue tasks = new LinkedList();
   private LinkedList workers = new LinkedList();

   /**
    * Returns null when the queue is empty, which TaskWorker treats as its cue to sleep.
    */
   Runnable takeTask() {
      synchronized(this.tasks) {
         return (Runnable)this.tasks.poll();
      }
   }

   @Override
   public void onActivityDetached(Activity activity) {
      synchronized(this.workers) {
         // Walks the workers without acting on them.
         for(int i = 0; i < this.workers.size(); ++i) {
         }
      }
   }

   /**
    * Returns false and drops the task once stopped is set; otherwise queues it and returns true.
    */
   public boolean enqueue(Runnable task) {
      if(stopped) {
         return false;
      } else {
         synchronized(this.tasks) {
            this.tasks.add(task);
         }

         this.ensureWorkers();
         return true;
      }
   }

   // Wakes sleeping workers and starts a new one while tasks are pending.
   public void ensureWorkers() {
      synchronized(this.workers) {
         for(int i = 0; i < this.workers.size(); ++i) {
            Thread worker = (Thread)this.workers.get(i);
            // Only workers sleeping in their idle wait are woken; a busy worker reaches the queue
            // again when its current task ends.
            if(worker.getState() == Thread.State.TIMED_WAITING) {
               worker.interrupt();
            }
         }
      }

      boolean isEmpty;
      synchronized(this.tasks) {
         isEmpty = this.tasks.isEmpty();
      }

      if(!isEmpty) {
         synchronized(this.workers) {
            // At most one thread is started per call, so a burst of enqueues grows the pool by one
            // thread per enqueue until the cap of 12.
            if(this.workers.size() < MAX_WORKER_NUM) {
               Thread newWorker = new Thread(new TaskWorker(this));
               newWorker.start();
               this.workers.add(newWorker);
            }
         }
      }

   }

   public void shutdown() {
      stopped = true;
      // Wakes sleeping workers so they see stopped and leave their loops before the queue is
      // cleared.
      this.ensureWorkers();
      synchronized(this.tasks) {
         this.tasks.clear();
      }

      this.onActivityDetached((Activity)null);
      synchronized(this.workers) {
         this.workers.clear();
      }
   }

   public boolean isQueueEmpty() {
      boolean isEmpty = false;

      // If isEmpty throws, the exception is swallowed and false is returned.
      try {
         isEmpty = this.tasks.isEmpty();
      } catch (Exception e) {
      }

      return isEmpty;
   }
}
