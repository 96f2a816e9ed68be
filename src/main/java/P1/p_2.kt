package P1

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat.FontRequestCallback

/** R8-merged tasks chosen by kind; kind 1 hands a retrieved typeface to its font callback. */
class p_2(private val callback: FontRequestCallback, private val kind: Int, private val typeface: Typeface?) : Runnable {
    override fun run() {
        callback.onTypefaceRetrieved(typeface)
    }
}
