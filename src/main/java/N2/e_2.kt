package N2

import W0.A_2
import android.content.Context
import androidx.appcompat.view.SupportActionModeWrapper
import androidx.collection.SimpleArrayMap
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ts.SectionPayloadReader
import androidx.media3.extractor.ts.TsPayloadReader

/**
 * Two library classes R8 merged under one name. As appcompat's SupportActionModeWrapper.CallbackWrapper
 * (fields package-private there): m the wrapped callback, n the context, p the wrapped menus, r(mode)
 * the framework view of a support action mode. As media3's TsExtractor.PmtReader (private there): m the
 * extractor and n the pid of the program whose map table it reads; media3's own extractor parses that
 * table, this copy only stands in its place.
 */
class e_2 : SectionPayloadReader {
    @JvmField var m: Any?
    @JvmField var n: Any?
    @JvmField var p: Any?

    constructor(extractor: A_2, pid: Int) {
        m = extractor
        n = pid
        p = null
    }

    constructor(context: Context, callback: android.view.ActionMode.Callback) {
        m = callback
        n = context
        p = SimpleArrayMap<Any?, Any?>()
    }

    fun r(mode: androidx.appcompat.view.ActionMode): android.view.ActionMode = SupportActionModeWrapper(n as Context, mode)

    override fun init(timestampAdjuster: TimestampAdjuster, extractorOutput: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {
    }

    override fun consume(sectionData: ParsableByteArray) {
    }
}
