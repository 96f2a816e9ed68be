package app.cover;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import shared.CoverBinding;

/**
 * Completion callback for a cover load job; the thrown cause is ignored, so success and failure
 * both evict.
 */
public final class RetryHandler implements Function1 {
   public final CoverBinding binding;
   public final String url;
   public final o2.x_2 entry;

   public RetryHandler(CoverBinding binding, String url, o2.x_2 entry) {
      this.binding = binding;
      this.url = url;
      this.entry = entry;
   }

   @Override
   public final Object invoke(Object o) {
      // Null when the job completed normally.
      Throwable it = (Throwable)o;
      CoverBinding loader = this.binding;
      // Removes the cache entry once the load job has completed.
      o2.t_2.l((androidx.lifecycle.o_2)loader.cover, null, null, new CacheEvictor(loader, this.url, this.entry, null), 3);
      return Unit.INSTANCE;
   }
}
