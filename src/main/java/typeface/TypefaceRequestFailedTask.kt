package typeface

import androidx.core.provider.FontsContractCompat.FontRequestCallback

/** Tells a font callback that its request failed with reason (kind 0). */
class TypefaceRequestFailedTask(private val reason: Int, private val kind: Int, private val callback: FontRequestCallback) : Runnable {
    override fun run() {
        // reason goes to the callback unchanged; nothing else happens.
        callback.onTypefaceRequestFailed(reason)
    }
}
