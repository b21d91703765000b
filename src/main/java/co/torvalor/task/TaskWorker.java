/*
 * Worker loop that keeps pulling tasks from its TaskExecutor until the shared stopped flag is set.
 * With no task it sleeps up to ten minutes; an interrupt from ensureWorkers cuts the sleep short,
 * and the exception is caught so the loop polls again.
 */
package co.torvalor.task;

public class TaskWorker implements Runnable {

   private TaskExecutor executor = null;
   private boolean idle = false;

   public TaskWorker(TaskExecutor taskExecutor) {
      this.executor = taskExecutor;
   }

   /**
    * Every Throwable from the task is printed and swallowed, so one failing task never ends the
    * worker thread.
    */
   private void runSafely(Runnable task) {
      try {
         task.run();
      } catch (SecurityException e) {
         e.printStackTrace();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   @Override
   public void run() {
      while(!TaskExecutor.stopped) {
         try {
            Runnable task = this.executor.takeTask();
            if(task == null) {
               this.idle = true;
               // Sleeps until interrupted by the executor or the timeout passes.
               Thread.sleep(600000L);
            } else {
               this.idle = false;
               this.runSafely(task);
            }
         } catch (Throwable e) {
         }
      }

      this.executor = null;
   }
}
