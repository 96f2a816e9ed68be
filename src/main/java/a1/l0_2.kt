package a1

import androidx.core.util.Pools
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo

/**
 * RecyclerView's ViewInfoStore.InfoRecord (package-private there): a the flags, b the pre-layout info,
 * c the post-layout info; records are pooled.
 */
class l0_2 {
    @JvmField var a = 0
    @JvmField var b: ItemHolderInfo? = null
    @JvmField var c: ItemHolderInfo? = null

    class RecordPool : Pools.SimplePool<l0_2>(20) {
        fun c(record: l0_2) {
            release(record)
        }
    }

    companion object {
        @JvmField
        val d = RecordPool()

        @JvmStatic
        fun a(): l0_2 = d.acquire() ?: l0_2()
    }
}
