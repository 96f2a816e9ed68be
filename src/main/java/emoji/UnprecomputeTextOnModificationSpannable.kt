package emoji

import android.text.Spannable

/** The spannable that emoji spans are set on (emoji2's UnprecomputeTextOnModificationSpannable, package-private there). */
class UnprecomputeTextOnModificationSpannable(private val text: Spannable) : Spannable by text {
    /**
     * Kotlin delegation does not forward toString, so it is passed through explicitly.
     */
    override fun toString(): String = text.toString()
}
