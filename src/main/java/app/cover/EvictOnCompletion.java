/*
 * Completion callback for a cover load. When invoked, it launches a CacheEvictor in the loader's
 * cover scope, so the url's hits entry is removed only if it is still this same deferred.
 */
package app.cover;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;

import shared.CoverBinding;

public final class EvictOnCompletion implements Function1 {
   public final CoverBinding binding;
   public final String url;
   public final Deferred entry;

   public EvictOnCompletion(CoverBinding binding, String url, Deferred entry) {
      this.binding = binding;
      this.url = url;
      this.entry = entry;
   }

   @Override
   public final Object invoke(Object o) {
      // The throwable is ignored, so success, failure and cancellation all lead to the same
      // eviction.
      Throwable it = (Throwable)o;
      CoverBinding loader = this.binding;
      // Removes the cache entry once the load job has completed.
      BuildersKt.launch((CoroutineScope)loader.cover, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CacheEvictor(loader, this.url, this.entry, null));
      return Unit.INSTANCE;
   }
}
