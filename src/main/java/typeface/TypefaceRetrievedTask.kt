package typeface

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat.FontRequestCallback

/** Hands a retrieved typeface to its font callback (kind 1). */
class TypefaceRetrievedTask(private val callback: FontRequestCallback, private val kind: Int, private val typeface: Typeface?) : Runnable {
    override fun run() {
        // typeface may be null and is passed on without a check.
        callback.onTypefaceRetrieved(typeface)
    }
}
