package extractor

import android.util.SparseArray
import androidx.media3.extractor.ts.TsPayloadReader

/** The payload readers of a transport-stream extractor by pid (media3 TsExtractor keeps them private). */
class TsPayloadReaders {
    /**
     * Keyed by pid. A pid absent from the map has no reader.
     */
    @JvmField val tsPayloadReaders = SparseArray<TsPayloadReader>()
}
