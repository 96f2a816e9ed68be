package recycler

import androidx.core.util.Pools
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo

/**
 * RecyclerView's ViewInfoStore.InfoRecord (package-private there): flags, the pre-layout info
 * preInfo and the post-layout info postInfo; records are pooled.
 */
class InfoRecord {
    @JvmField var flags = 0
    @JvmField var preInfo: ItemHolderInfo? = null
    @JvmField var postInfo: ItemHolderInfo? = null

    /**
     * Holds at most 20 released records. Releasing a record that is already in the pool throws
     * IllegalStateException.
     */
    class RecordPool : Pools.SimplePool<InfoRecord>(20) {
        fun recycle(record: InfoRecord) {
            release(record)
        }
    }

    companion object {
        @JvmField
        val sPool = RecordPool()

        @JvmStatic
        fun obtain(): InfoRecord = sPool.acquire() ?: InfoRecord()
    }
}
