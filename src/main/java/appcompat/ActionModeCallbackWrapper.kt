package appcompat

import extractor.TsPayloadReaders
import android.content.Context
import androidx.appcompat.view.SupportActionModeWrapper
import androidx.collection.SimpleArrayMap
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ts.SectionPayloadReader
import androidx.media3.extractor.ts.TsPayloadReader

/**
 * Two library classes under one name. As appcompat's SupportActionModeWrapper.CallbackWrapper
 * (fields package-private there): callbackOrExtractor the wrapped callback, contextOrPid the context,
 * menus the wrapped menus, getActionModeWrapper(mode) the framework view of a support action mode. As
 * media3's TsExtractor.PmtReader (private there): callbackOrExtractor the extractor and contextOrPid the
 * pid of the program whose map table it reads; media3's own extractor parses that table, this copy only
 * stands in its place.
 */
class ActionModeCallbackWrapper : SectionPayloadReader {
    /**
     * Typed Any because the two constructors store different things. Cast each field according to
     * which constructor built the object.
     */
    @JvmField var callbackOrExtractor: Any?
    @JvmField var contextOrPid: Any?
    @JvmField var menus: Any?

    constructor(extractor: TsPayloadReaders, pid: Int) {
        callbackOrExtractor = extractor
        contextOrPid = pid
        menus = null
    }

    constructor(context: Context, callback: android.view.ActionMode.Callback) {
        callbackOrExtractor = callback
        contextOrPid = context
        // Only the action-mode side keeps a menu map. The extractor side leaves menus null.
        menus = SimpleArrayMap<Any?, Any?>()
    }

    /**
     * Valid only on an object made with the context constructor. Otherwise the cast throws
     * ClassCastException.
     */
    fun getActionModeWrapper(mode: androidx.appcompat.view.ActionMode): android.view.ActionMode = SupportActionModeWrapper(contextOrPid as Context, mode)

    /**
     * Empty: this copy creates no tracks.
     */
    override fun init(timestampAdjuster: TimestampAdjuster, extractorOutput: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {
    }

    /**
     * Empty: section data is ignored here.
     */
    override fun consume(sectionData: ParsableByteArray) {
    }
}
