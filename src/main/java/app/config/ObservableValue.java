package app.config;

import immutable.FixedList;
import immutable.FixedMap;
import immutable.FixedMapImpl;
import shared.KeyFormat;
import util.CommonUtils;

import java.util.Collections;
import java.util.Objects;

/**
 * Immutable holder of six settings; two instances are equal only when all six fields are equal.
 */
public final class ObservableValue {
   public static final int VERSION;
   public final String name;
   public final ClientConfig source;
   public final RetryPolicy cache;
   public final PolicyInfo policy;
   public final ModeSettings mode;
   public final CoreRuntime listener;

   static {
      VERSION = 0;
      // Touches the shared defaults so they are set up together with this class.
      BoundsBuilder boundsBuilder = new BoundsBuilder();
      FixedMap emptyMap = FixedMapImpl.EMPTY;
      FixedList emptyList = FixedList.EMPTY;
      Collections.emptyList();
      TimingBuilder timingBuilder = new TimingBuilder();
      CoreRuntime defaultRuntime = CoreRuntime.DEFAULT;
      boundsBuilder.build();
      timingBuilder.build();
      PolicyInfo emptyPolicy = PolicyInfo.EMPTY;
      KeyFormat.prepare(0, 1, 2, 3, 4);
      CommonUtils.keyFor(5);
   }

   public ObservableValue(String name, ModeSettings mode, ClientConfig source, RetryPolicy cache, PolicyInfo policy, CoreRuntime listener) {
      this.name = name;
      this.source = source;
      this.cache = cache;
      this.policy = policy;
      this.mode = mode;
      this.listener = listener;
   }

   /**
    * name, source, policy and listener are compared null-tolerantly, but mode and cache are
    * dereferenced, so they must be non-null on this instance.
    */
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ObservableValue)) {
         return false;
      } else {
         ObservableValue that = (ObservableValue)other;
         String otherName = that.name;
         return Objects.equals(this.name, otherName)
            && this.mode.equals(that.mode)
            && Objects.equals(this.source, that.source)
            && this.cache.equals(that.cache)
            && Objects.equals(this.policy, that.policy)
            && Objects.equals(this.listener, that.listener);
      }
   }

   /**
    * Combines name, source (0 when null), cache, mode and policy in that order, multiplying by 31
    * after each step. Leaving listener out keeps equal objects at equal hashes. name, cache, mode
    * and policy must be non-null here.
    */
   public final int hashCode() {
      int nameHash = this.name.hashCode() * 31;
      ClientConfig source = this.source;
      int result;
      if (source != null) {
         result = source.hashCode();
      } else {
         result = 0;
      }

      result = (nameHash + result) * 31;
      // The listener does not contribute to the hash.
      return (
            ((result + this.cache.hashCode()) * 31 + this.mode.hashCode())
               * 31
            + this.policy.hashCode()
         )
         * 31;
   }
}
