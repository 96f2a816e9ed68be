/*
 * Executor task queued by ProxyCoreStub.stop that stops the core only if the service's generation
 * has not advanced since it was queued. For example, a task queued at generation 7 does nothing
 * once a later start has moved the counter to 8.
 */
package proxy.connect;

import org.vellevia.ds.proxy.ProxyCoreService;

public final class StopIfIdleTask implements Runnable {
   public final ProxyCoreService service;
   public final long generation;

   public StopIfIdleTask(ProxyCoreService service, long generation) {
      this.service = service;
      this.generation = generation;
   }

   @Override
   public void run() {
      if (this.service.generation.get() == this.generation) {
         this.service.stopCore(this.generation);
      }

   }
}
