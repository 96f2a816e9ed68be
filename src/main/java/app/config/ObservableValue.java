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
 * A copy of media3's MediaItem, its fields named as there.
 */
public final class ObservableValue {
   public static final int VERSION;
   public final String mediaId;
   public final LocalConfiguration localConfiguration;
   public final LiveConfiguration liveConfiguration;
   public final MediaMetadata mediaMetadata;
   public final ClippingProperties clippingConfiguration;
   public final RequestMetadata requestMetadata;

   static {
      VERSION = 0;
      // Touches the shared defaults so they are set up together with this class.
      ClippingConfiguration.Builder clippingBuilder = new ClippingConfiguration.Builder();
      ImmutableMap emptyMap = ImmutableMap.of();
      ImmutableList emptyList = ImmutableList.of();
      Collections.emptyList();
      LiveConfiguration.Builder liveBuilder = new LiveConfiguration.Builder();
      RequestMetadata emptyRequestMetadata = RequestMetadata.EMPTY;
      clippingBuilder.build();
      liveBuilder.build();
      MediaMetadata emptyMediaMetadata = MediaMetadata.EMPTY;
      for (int field = 0; field < 5; field++) Util.intToStringMaxRadix(field);
      Util.intToStringMaxRadix(5);
   }

   public ObservableValue(String mediaId, ClippingProperties clippingConfiguration, LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration, MediaMetadata mediaMetadata, RequestMetadata requestMetadata) {
      this.mediaId = mediaId;
      this.localConfiguration = localConfiguration;
      this.liveConfiguration = liveConfiguration;
      this.mediaMetadata = mediaMetadata;
      this.clippingConfiguration = clippingConfiguration;
      this.requestMetadata = requestMetadata;
   }

   /**
    * mediaId, localConfiguration, mediaMetadata and requestMetadata are compared null-tolerantly, but clippingConfiguration and liveConfiguration are
    * dereferenced, so they must be non-null on this instance.
    */
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ObservableValue)) {
         return false;
      } else {
         ObservableValue that = (ObservableValue)other;
         String otherMediaId = that.mediaId;
         return Objects.equals(this.mediaId, otherMediaId)
            && this.clippingConfiguration.equals(that.clippingConfiguration)
            && Objects.equals(this.localConfiguration, that.localConfiguration)
            && this.liveConfiguration.equals(that.liveConfiguration)
            && Objects.equals(this.mediaMetadata, that.mediaMetadata)
            && Objects.equals(this.requestMetadata, that.requestMetadata);
      }
   }

   /**
    * Combines mediaId, localConfiguration (0 when null), liveConfiguration, clippingConfiguration and mediaMetadata in that order, multiplying by 31
    * after each step. Leaving requestMetadata out keeps equal objects at equal hashes. mediaId, liveConfiguration, clippingConfiguration
    * and mediaMetadata must be non-null here.
    */
   public final int hashCode() {
      int mediaIdHash = this.mediaId.hashCode() * 31;
      LocalConfiguration localConfiguration = this.localConfiguration;
      int result;
      if (localConfiguration != null) {
         result = localConfiguration.hashCode();
      } else {
         result = 0;
      }

      result = (mediaIdHash + result) * 31;
      // The requestMetadata does not contribute to the hash.
      return (
            ((result + this.liveConfiguration.hashCode()) * 31 + this.clippingConfiguration.hashCode())
               * 31
            + this.mediaMetadata.hashCode()
         )
         * 31;
   }
}
