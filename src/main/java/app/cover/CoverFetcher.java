/*
 * Downloads a cover image over HTTP and decodes it into a downsampled bitmap as a coroutine body.
 * invokeSuspend builds a request with identity encoding and the app's user agent, and gets the
 * client from the loader's root supplier. It reads at most 5,000,000 body bytes, and for URLs
 * whose path ends in .txt it passes them through CoverBinding.decode. It then reads only the image
 * bounds, picks a power-of-two sample size and decodes. Any failure leaves the body unchecked.
 */
package app.cover;

import app.bootstrap.HostOnlyDns;
import app.bootstrap.UserAgentProvider;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import shared.CoverBinding;

public final class CoverFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CoverBinding loader;
   public final String url;

   public CoverFetcher(CoverBinding loader, String url, Continuation completion) {
      super(2, completion);
      this.loader = loader;
      this.url = url;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CoverFetcher)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object o, Continuation completion) {
      return new CoverFetcher(this.loader, this.url, completion);
   }

   @Override
   public final Object invokeSuspend(Object o) {
      try {
         ResultKt.throwOnFailure(o);
         CoverBinding loader = this.loader;
         Request.Builder builder = new Request.Builder();
         String url = this.url;
         builder.url(url);
         builder.header("Accept-Encoding", "identity");
         builder.header("User-Agent", UserAgentProvider.get());
         Request request = builder.build();
         // root is invoked as a Function0 on every fetch to obtain the OkHttpClient, so the client
         // is looked up again each time rather than held by this lambda.
         OkHttpClient httpClient = (OkHttpClient)((Function0)loader.root).invoke();
         // execute() is synchronous and blocks the calling thread until the response arrives.
         Response response = httpClient.newCall(request).execute();
         byte[] bytes;
         int sampleSize;
         try {
            if (!response.isSuccessful()) {
               throw new IOException("cover http " + response.code());
            }

            bytes = HostOnlyDns.readBody(response.body(), 5000000, false);
            // The query string is cut off before the extension test, and the test ignores case, so
            // "cover.TXT?v=2" still goes through decode.
            String path = StringsKt.substringBefore(url, '?', url);
            sampleSize = 1;
            if (StringsKt.endsWith(path, ".txt", true)) {
               bytes = CoverBinding.decode(bytes);
            }
         } catch (Throwable e) {
            // On failure the response is closed with the original exception passed along, so a
            // close error is attached to it rather than replacing it.
            try {
               throw e;
            } finally {
               CloseableKt.closeFinally(response, e);
            }
         }

         // The success path closes the response here, before any decoding, because the body bytes
         // are already in memory.
         CloseableKt.closeFinally(response, null);
         int length = bytes.length;
         // Rejects an empty result and anything over 5,000,000 bytes, which also covers output
         // from decode that grew past the limit.
         if (1 > length || length >= 5000001) {
            throw new IllegalArgumentException("cover size invalid");
         }

         BitmapFactory.Options opts = new BitmapFactory.Options();
         // This first pass reads only the dimensions without allocating pixels; if the bytes are
         // not a decodable image, outWidth and outHeight stay non-positive and the method ends
         // with "cover bounds invalid".
         opts.inJustDecodeBounds = true;
         BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
         int width = opts.outWidth;
         if (width > 0) {
            int height = opts.outHeight;
            if (height > 0) {
               if (width <= 0 || height <= 0) {
                  throw new IllegalArgumentException("封面尺寸无效");
               }

               // Doubles the sample size until the decoded bitmap fits the size and pixel limits.
               while (true) {
                  // Integer division is used for both tests; e.g. 4000x3000 fails at sample 1 and
                  // 2, then at 4 gives 1000x750, whose 750,000 pixels pass, so it decodes with
                  // inSampleSize 4.
                  if (width / sampleSize <= 1280 && height / sampleSize <= 1280) {
                     long scale = sampleSize;
                     long scaledWidth = width / scale;
                     if (height / scale * scaledWidth <= 1500000L) {
                        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
                        decodeOpts.inSampleSize = sampleSize;
                        decodeOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOpts);
                        if (bitmap == null) {
                           throw new IOException("cover decode failed");
                        }

                        return bitmap;
                     }
                  }

                  // The check comes after a failed attempt, so 128 is still doubled once; the
                  // largest sample size tried is 256 before the image is rejected.
                  if (sampleSize > 128) {
                     throw new IllegalArgumentException("封面尺寸过大");
                  }

                  sampleSize *= 2;
               }
            }
         }

         throw new IOException("cover bounds invalid");
      } catch (Throwable thrown) {
         // Every Throwable, including checked IOException, is rethrown unchanged through
         // sneakyThrow. The returned value is never used, because that call always throws.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked at run time, so any Throwable passes through without a
      // ClassCastException.
      throw (T)thrown;
   }
}
