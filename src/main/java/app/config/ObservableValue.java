package app.config;

import androidx.media3.common.MediaItem.ClippingConfiguration;
import androidx.media3.common.MediaItem.ClippingProperties;
import androidx.media3.common.MediaItem.LiveConfiguration;
import androidx.media3.common.MediaItem.LocalConfiguration;
import androidx.media3.common.MediaItem.RequestMetadata;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.Util;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Objects;

/**
 * Immutable holder of six settings; two instances are equal only when all six fields are equal.
 */
public final class ObservableValue {
   public static final int VERSION;
   public final String name;
   public final LocalConfiguration source;
   public final LiveConfiguration cache;
   public final MediaMetadata policy;
   public final ClippingProperties mode;
   public final RequestMetadata listener;

   static {
      VERSION = 0;
      // Touches the shared defaults so they are set up together with this class.
      ClippingConfiguration.Builder boundsBuilder = new ClippingConfiguration.Builder();
      ImmutableMap emptyMap = ImmutableMap.of();
      ImmutableList emptyList = ImmutableList.of();
      Collections.emptyList();
      LiveConfiguration.Builder timingBuilder = new LiveConfiguration.Builder();
      RequestMetadata defaultRuntime = RequestMetadata.EMPTY;
      boundsBuilder.build();
      timingBuilder.build();
      MediaMetadata emptyPolicy = MediaMetadata.EMPTY;
      for (int field = 0; field < 5; field++) Util.intToStringMaxRadix(field);
      Util.intToStringMaxRadix(5);
   }

   public ObservableValue(String name, ClippingProperties mode, LocalConfiguration source, LiveConfiguration cache, MediaMetadata policy, RequestMetadata listener) {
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
      LocalConfiguration source = this.source;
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
