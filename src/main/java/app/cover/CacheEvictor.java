package app.cover;

import java.util.LinkedHashMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import shared.CoverBinding;

/**
 * Coroutine that drops a finished load's entry from the owner's hits map.
 */
public final class CacheEvictor extends X1.g_2 implements Function2 {
   public final CoverBinding owner;
   public final String key;
   public final o2.x_2 entry;

   public CacheEvictor(CoverBinding owner, String key, o2.x_2 entry, Continuation completion) {
      super(completion);
      this.owner = owner;
      this.key = key;
      this.entry = entry;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      CacheEvictor evictor = (CacheEvictor)this.h((Continuation)o1, o);
      Unit unit = Unit.INSTANCE;
      evictor.j(unit);
      return unit;
   }

   @Override
   public final Continuation h(Continuation completion, Object o) {
      return new CacheEvictor(this.owner, this.key, this.entry, completion);
   }

   @Override
   public final Object j(Object o) {
      ResultKt.throwOnFailure(o);
      LinkedHashMap hits = (LinkedHashMap)this.owner.hits;
      String key = this.key;
      // Only removes the entry if it still belongs to this load.
      if (hits.get(key) == this.entry) {
         ((LinkedHashMap)this.owner.hits).remove(key);
      }

      return Unit.INSTANCE;
   }
}
