package T

import android.text.Editable
import androidx.emoji2.text.SpannableBuilder

/**
 * emoji2's EmojiEditableFactory (package-private there): with the layout's change-watcher class c
 * known, new editables keep that watcher above the emoji spans. a guards the one shared factory b.
 */
class a_2 : Editable.Factory() {
    override fun newEditable(source: CharSequence): Editable {
        val watcher = c
        return if (watcher != null) SpannableBuilder.create(watcher, source) else super.newEditable(source)
    }

    companion object {
        @JvmField val a = Any()

        @JvmField @Volatile var b: Editable.Factory? = null

        @JvmField var c: Class<*>? = null
    }
}
