package H

import androidx.core.provider.FontsContractCompat.FontRequestCallback

/** R8-merged font-callback tasks chosen by kind; kind 0 tells the callback that the request failed with reason. */
class a_2(private val reason: Int, private val kind: Int, private val callback: FontRequestCallback) : Runnable {
    override fun run() {
        callback.onTypefaceRequestFailed(reason)
    }
}
