package unnamed;

import java.util.TimerTask;

/** Timer task that runs the given Runnable. */
public final class RunnableTask extends TimerTask {

   private Runnable task;

   public RunnableTask( Runnable task ) {
      this.task = task;
   }

   /**
    * Exceptions are swallowed because one thrown from a TimerTask would stop its Timer for good.
    */
   public final void run() {
      try {
         if ( task == null ) {
            return;
         }
         task.run();
      }
      catch ( Exception ex ) {
         // exceptions are ignored
      }
   }
}
