package emoji

import android.text.Editable
import androidx.emoji2.text.SpannableBuilder

/**
 * emoji2's EmojiEditableFactory (package-private there): with the layout's change-watcher class
 * sWatcherClass known, new editables keep that watcher above the emoji spans. INSTANCE_LOCK guards
 * the one shared factory sInstance.
 */
class EmojiEditableFactory : Editable.Factory() {
    override fun newEditable(source: CharSequence): Editable {
        val watcher = sWatcherClass
        // Without a known watcher class, the platform's plain editable is returned.
        return if (watcher != null) SpannableBuilder.create(watcher, source) else super.newEditable(source)
    }

    companion object {
        @JvmField val INSTANCE_LOCK = Any()

        /**
         * Volatile, so a factory set under INSTANCE_LOCK is seen by readers outside the lock.
         */
        @JvmField @Volatile var sInstance: Editable.Factory? = null

        /**
         * Null until set. Once set, new editables are built with SpannableBuilder.
         */
        @JvmField var sWatcherClass: Class<*>? = null
    }
}
