/*
 * Caches bitmaps under string keys and measures each entry by its pixel byte count, so the size
 * passed to the constructor is a byte budget rather than an entry count.
 */
package app.cover;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapLruCache extends LruCache {
   @Override
   public final int sizeOf(Object key, Object value) {
      String s = (String)key;
      Bitmap bitmap = (Bitmap)value;
      Intrinsics.checkNotNullParameter(s, "key");
      Intrinsics.checkNotNullParameter(bitmap, "value");
      return bitmap.getByteCount();
   }

   public BitmapLruCache(int maxSize) {
      super(maxSize);
   }
}
