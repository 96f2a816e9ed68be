/*
 * Coroutine body that drops a finished cover load from the owner's hits map. It is created with
 * the owner, the key and the deferred that was stored for that load. invokeSuspend compares the
 * current map value to that deferred by reference and removes the key only on a match, so a newer
 * load stored under the same key stays in place.
 */
package app.cover;

import java.util.LinkedHashMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.Deferred;

import shared.CoverBinding;

public final class CacheEvictor extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CoverBinding owner;
   public final String key;
   public final Deferred entry;

   public CacheEvictor(CoverBinding owner, String key, Deferred entry, Continuation completion) {
      super(2, completion);
      this.owner = owner;
      this.key = key;
      this.entry = entry;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      CacheEvictor evictor = (CacheEvictor)this.create(scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      // The body never suspends and always yields Unit, so invoke can discard invokeSuspend's
      // return value and hand back Unit itself.
      evictor.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object o, Continuation completion) {
      return new CacheEvictor(this.owner, this.key, this.entry, completion);
   }

   @Override
   public final Object invokeSuspend(Object o) {
      ResultKt.throwOnFailure(o);
      // The map is read from the owner at run time rather than captured, so the check sees
      // whatever entry is current when the coroutine actually runs.
      LinkedHashMap hits = (LinkedHashMap)this.owner.hits;
      String key = this.key;
      // Only removes the entry if it still belongs to this load.
      if (hits.get(key) == this.entry) {
         ((LinkedHashMap)this.owner.hits).remove(key);
      }

      return Unit.INSTANCE;
   }
}
