package proxy.connect;

import java.util.concurrent.ThreadFactory;

/**
 * Thread names make each thread easy to find in thread dumps.
 */
public final class ProxyThreadFactory implements ThreadFactory {
   public final int kind;

   public ProxyThreadFactory(int kind) {
      this.kind = kind;
   }

   // Kind 0 builds the proxy core thread, any other kind the audio track release thread.
   @Override
   public Thread newThread(Runnable runnable) {
      switch (kind) {
         case 0: {
            Thread thread = new Thread(runnable, "sampleapp-xray-core");
            // Non-daemon so the running core keeps the JVM alive.
            thread.setDaemon(false);
            return thread;
         }
         default:
            return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
      }
   }
}
