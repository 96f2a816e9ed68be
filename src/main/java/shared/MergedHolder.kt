/*
 * Holds two untyped slots, m and n, plus a kind code; the constructor used decides what the slots
 * contain and which methods may be called. Depending on the kind, the object acts as a MediaCodec
 * adapter, a WebVTT subtitle parser, an HLS playlist parser or parser factory, a RecyclerView
 * layout-info store and bound checker, an int position table with span items, an MPEG-TS section
 * reader, a wake or Wi-Fi lock holder, or an action mode callback. Several methods create state
 * lazily on their first call and keep it in a slot for later calls: the emoji spannable, the
 * locks, the cached variable-rate flag and the snapshot map. The playlist factory methods return
 * new kind-29 holders that carry this holder's stream key list in n, and parse on such a holder
 * filters by it.
 */
package shared

import app.purchase.ActivationWaitListener
import emoji.UnprecomputeTextOnModificationSpannable
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import recycler.FullSpanItem
import recycler.InfoRecord
import android.animation.Animator
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.media.AudioFormat
import android.media.AudioManager
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.Surface
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import app.bootstrap.HostOnlyDns as ChallengeState
import app.bootstrap.DeviceProofValidator as ChallengeWindow
import androidx.appcompat.view.ActionMode as SupportActionMode
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ColorParser
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ParsableBitArray
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.common.util.Util
import androidx.media3.decoder.CryptoInfo
import androidx.media3.exoplayer.audio.AudioOffloadSupport
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter.OnFrameRenderedListener
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.webvtt.WebvttCueInfo
import androidx.media3.extractor.text.webvtt.WebvttParserUtil
import androidx.media3.extractor.ts.SectionPayloadReader
import androidx.media3.extractor.ts.SectionReader
import androidx.media3.extractor.ts.TsPayloadReader
import com.google.common.base.Ascii
import java.io.InputStream
import java.util.concurrent.Executor
import text.webvtt.CssRule
import text.webvtt.CueBlockParser
import text.webvtt.WebvttCssParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What m and n hold depends on the kind. Each method casts them to the types that kind uses, so
 * a method called on an object of another kind throws ClassCastException.
 */
open class MergedHolder(
    @JvmField var m: Any?,
    @JvmField val kind: Int,
    @JvmField var n: Any?,
) : channel.Channel,
    emoji.ProcessCallback,
    SubtitleParser,
    androidx.core.os.CancellationSignal.OnCancelListener,
    SectionPayloadReader,
    HlsPlaylistParserFactory,
    MediaCodecAdapter,
    ParsingLoadable.Parser<HlsPlaylist> {

    /**
     * Leaves both slots null, so the per-kind setup done by the single-argument constructor does
     * not happen.
     */
    constructor(kind: Int, marker: Boolean) : this(null, kind, null)

    /**
     * Stores the context as given in m, with n empty. Kinds that lazily fill n, such as the lock
     * and offload methods, start from this state.
     */
    constructor(context: Context?, kind: Int) : this(context, kind, null)

    /**
     * The kind picks the initial contents of both slots. Any kind not listed gets a 512-byte
     * ByteArrayOutputStream in m and a DataOutputStream in n that writes into it, so bytes written
     * through n accumulate in m.
     */
    constructor(kind: Int) : this(null, kind, null) {
        when (kind) {
            9 -> {
                // awaitChallengeWindow invokes n as a function returning a Number. The clock
                // stored here is therefore the source of every time reading made during that wait.
                val state = ChallengeState()
                val clock = time.SecondsClock(1)
                m = state
                n = clock
            }

            10 -> {
                // The byte buffer in m is reused by every WebVTT parse call. STYLE blocks use the
                // CSS parser in n for its buffer and its shared text builder.
                m = ParsableByteArray()
                n = WebvttCssParser()
            }

            17 -> {
                // m maps each view holder to its InfoRecord for addToPostLayout and
                // popFromLayoutStep. n holds old holders under long keys and is searched by
                // removeViewHolder.
                m = SimpleArrayMap<Any?, Any?>(0)
                n = LongSparseArray<Any?>()
            }

            // getSnapshot copies this map. n stays null until the first snapshot is taken.
            21 -> m = HashMap<Any?, Any?>()

            23 -> {
                // updateValues reads each value of this map as a key list and checks it against
                // the values in n, which start as EMPTY.
                m = HashMap<Any?, Any?>()
                n = keyed.KeyedValues.EMPTY
            }

            26 -> {
                m = Rect()
                n = Rect()
            }

            else -> {
                // A growable buffer starting at 512 bytes. Data written through n lands in m, so
                // the bytes written so far can be read back from m.
                val stream = ByteArrayOutputStream(512)
                m = stream
                n = DataOutputStream(stream)
            }
        }
    }

    /**
     * Kind 13: the dispatch methods read the empty copy-on-write list in m, and take the parent
     * from the fragment manager state in n.
     */
    constructor(n: fragment.FragmentManagerState) : this(
        CopyOnWriteArrayList<Any?>(),
        13,
        n
    )

    /**
     * Keeps the application context of the given context, or null when none is given.
     * updateWakeLock later reads it from m to check the permission and reach the PowerManager.
     */
    constructor(context: Context?) : this(context?.applicationContext, 25, null)

    constructor(codec: MediaCodec, n: app.json.ActivityState?) : this(codec, 28, n) {
        // The loudness API only exists from SDK 35. The codec is added to the tracked set when
        // there is no controller, or when the controller accepted it. The result of adding it is
        // passed to Assertions.checkState.
        if (android.os.Build.VERSION.SDK_INT >= 35 && n != null) {
            // n.primary must be a HashSet of codecs. Adding a codec that is already present
            // returns false, so checkState throws for a duplicate.
            val controller = n.tertiary as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) Assertions.checkState((n.primary as HashSet<Any?>).add(codec))
        }
    }

    /**
     * Kind 16: the bound-check scratch object in n starts with no flags.
     * findOneViewWithinBoundFlags and isViewWithinBoundFlags overwrite all its fields on every
     * use.
     */
    constructor(callback: recycler.BoundsCallback) : this(callback, 16, null) {
        val boundCheck = recycler.BoundFlags()
        boundCheck.boundFlags = 0
        n = boundCheck
    }

    /**
     * Both streams come from the same socket of the exchange's codec: the response source reads
     * its input and the request sink writes its output. They are exposed through input and output.
     */
    constructor(connection: exchange.Exchange) : this(
        exchange.ResponseBodySource(connection, (connection.codec as exchange.ExchangeCodec).socket().input as okio.Source, -1L, true),
        1,
        exchange.RequestBodySink(connection, (connection.codec as exchange.ExchangeCodec).socket().output as okio.Sink, -1L, true)
    )

    /**
     * Keeps the framework CryptoInfo in m and a Pattern built with zero for both of its arguments
     * in n.
     */
    constructor(cryptoInfo: MediaCodec.CryptoInfo) : this(
        cryptoInfo,
        22,
        MediaCodec.CryptoInfo.Pattern(
            0,
            0
        )
    )

    /**
     * The Animation goes in m, while the Animator overload puts its value in n. The two kind-12
     * forms therefore differ in which slot is non-null.
     */
    constructor(animation: Animation) : this(animation, 12, null)

    constructor(animator: Animator) : this(null, 12, animator)

    /**
     * The two lists are read in parallel. offsets must be at least as long as colors, and their
     * elements must be Int and Float.
     */
    constructor(colors: ArrayList<*>, offsets: ArrayList<*>) : this(
        IntArray(colors.size),
        2,
        FloatArray(colors.size)
    ) {
        // Fills both arrays at the same index. Entries of offsets past colors.size are never read,
        // and any element of the wrong boxed type throws on its cast.
        var index: Int = 0
        while (index < colors.size) {
            (m as IntArray)[index] = (colors.get(index)) as Int
            (n as FloatArray)[index] = (offsets.get(index)) as Float
            index++
        }
    }

    /**
     * Two stops: the start color at 0 and the end color at 1.
     */
    constructor(startColor: Int, endColor: Int) : this(
        intArrayOf(startColor, endColor), 2, floatArrayOf(0.0f, 1.0f)
    )

    /**
     * Three evenly spaced stops, with the center color at 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) : this(
        intArrayOf(startColor, centerColor, endColor), 2, floatArrayOf(
            0.0f,
            0.5f,
            1.0f
        )
    )

    /**
     * Kind 8: the watcher is kept in n and also registered on the EditText, so it receives every
     * later text change.
     */
    constructor(editText: EditText) : this(editText, 8, null) {
        emoji.EmojiTextWatcher(editText).also { n = it }
            .also { editText.addTextChangedListener(it) }
        // The shared factory is built under the lock, with a second check inside. sInstance is written
        // last, so the outer check skips the lock only after setup has finished.
        if (emoji.EmojiEditableFactory.sInstance == null) {
            kotlin.synchronized(emoji.EmojiEditableFactory.INSTANCE_LOCK) {
                if (emoji.EmojiEditableFactory.sInstance == null) {
                    val instance = emoji.EmojiEditableFactory()
                    try {
                        // A failed lookup is swallowed. The factory is still published, and
                        // sWatcherClass keeps its previous value.
                        emoji.EmojiEditableFactory.sWatcherClass = java.lang.Class.forName("android.text.DynamicLayout\$ChangeWatcher", false, emoji.EmojiEditableFactory::class.java.getClassLoader())
                    } catch (unused: kotlin.Throwable) {
                    }
                    emoji.EmojiEditableFactory.sInstance = instance
                }
            }
        }
        // Every EditText passed to this constructor gets the same shared factory instance.
        editText.setEditableFactory(emoji.EmojiEditableFactory.sInstance)
    }

    /**
     * Kind 0 holds only the given value, in n.
     */
    constructor(n: OpaqueValue) : this(null, 0, n)

    /**
     * The 4-byte buffer holds exactly one entry as read in consume.
     */
    constructor(n: extractor.TsPayloadReaders) : this(ParsableBitArray(kotlin.ByteArray(4), 4), 14, n)

    /**
     * The argument order is reversed: the first argument goes to n and the second to m. The action
     * mode methods read the wrapper from m and the state from n.
     */
    constructor(n: appcompat.ActionModeState, m: appcompat.ActionModeCallbackWrapper) : this(m, 20, n)

    companion object {
        // Creates a partial wake lock in n on the first enabled call, then holds it only while
        // both enabled and stayAwake are true; every other combination releases it. If the
        // WAKE_LOCK permission is missing or there is no PowerManager, it logs and returns with n
        // still null, so a later enabled call tries again.
        @JvmStatic
        fun updateWakeLock(manager: MergedHolder, enabled: Boolean, stayAwake: Boolean) {
            // Locks on the holder, so concurrent callers cannot create two locks or interleave
            // acquire and release.
            synchronized(manager) {
                if (enabled && (manager.n as PowerManager.WakeLock?) == null) {
                    if ((manager.m as Context).checkSelfPermission("android.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED) {
                        androidx.media3.common.util.Log.w(
                            "WakeLockManager",
                            "WAKE_LOCK permission not granted, can't acquire wake lock for playback"
                        )
                        return
                    }
                    val powerManager = (manager.m as Context).getSystemService("power") as PowerManager?
                    if (powerManager == null) {
                        androidx.media3.common.util.Log.w("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.")
                        return
                    }
                    val lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExoPlayer:WakeLockManager")
                    manager.n = lock
                    // With reference counting off, repeated acquire calls do not stack, and a
                    // single release frees the lock.
                    lock.setReferenceCounted(false)
                }
                // A disabling call made before any lock exists does nothing.
                val lock = manager.n as PowerManager.WakeLock?
                if (lock != null) {
                    if (enabled && stayAwake) {
                        lock.acquire()
                    } else {
                        lock.release()
                    }
                }
            }
        }

        // Before replacing n with values, checks every entry of a copy of m. A non-null key
        // throws. Each value is a key list: the new values restricted to those keys must equal, by
        // equals, the current n restricted the same way, or the call throws. n is replaced only
        // after every entry passes.
        @JvmStatic
        fun updateValues(store: MergedHolder, values: keyed.KeyedValues) {
            for (entry in HashMap(store.m as HashMap<Any?, Any?>).entries) {
                if (entry.key != null) {
                    throw ClassCastException()
                }
                val keys = entry.value as List<*>
                if (retainKeys(values, keys) != retainKeys(store.n as keyed.KeyedValues, keys)) {
                    throw NullPointerException()
                }
            }
            store.n = values
        }

        // Waits (in seconds, reported to onWait) until the challenge may start, then rejects it if it has expired.
        @JvmStatic
        suspend fun awaitChallengeWindow(target: MergedHolder, notBefore: Long, expiresAt: Long, onWait: ActivationWaitListener) {
            // The clock is read anew for the window check, for the wait computation and again
            // after the delay, so each step uses the current time rather than one early reading.
            val clock = target.n as () -> Any?
            ChallengeWindow.validateValidityWindow((clock() as Number).toLong(), notBefore, expiresAt)
            // The time left until notBefore. Only a positive result causes a wait: it is passed in
            // seconds to onWait and, multiplied by 1000, to delay.
            val waitTime = (notBefore - (clock() as Number).toLong()).coerceAtLeast(0L)
            // For notBefore 100 and a clock reading of 97, the wait is 3: onWait receives 3 and
            // the coroutine suspends for 3000 ms. A reading of 105 gives 0, so there is no
            // callback and no delay.
            if (waitTime > 0L) {
                onWait.dispatch(waitTime)
                kotlinx.coroutines.delay(waitTime * 1000)
            }
            // Checked again after the wait, because the delay can carry the time past expiresAt. A
            // reading equal to expiresAt still passes.
            if ((clock() as Number).toLong() > expiresAt) {
                throw IllegalArgumentException("\u8bbe\u5907\u8bc1\u660e\u6311\u6218\u5df2\u8fc7\u671f")
            }
        }

        // Copy of the values that keeps only the given keys.
        @JvmStatic
        fun retainKeys(source: keyed.KeyedValues, keys: List<*>): keyed.KeyedValues {
            // source.values must be a Map. Listed keys that are absent from it are ignored, and
            // duplicate keys collapse in the set. Example: values {a=1, b=2} with keys [a, c] give
            // {a=1}.
            val all = source.values as Map<Any?, Any?>
            val map = HashMap(all)
            val kept = HashSet(keys)
            // Iterates the keys of the original map while removing from the copy, so the removals
            // never disturb this loop's iterator.
            for (key in all.keys) {
                if (!kept.contains(key)) {
                    map.remove(key)
                }
            }
            return keyed.KeyedValues(map)
        }
    }

    /**
     * Ends the Animator in m, which moves it to its final values, then logs the operation held in
     * n only when verbose logging is enabled for the FragmentManager tag.
     */
    override fun onCancel() {
        (m as android.animation.Animator).end()
        if (android.util.Log.isLoggable(
                "FragmentManager",
                Log.VERBOSE
            )
        ) android.util.Log.v(
            "FragmentManager",
            "Animator from operation " + (n as fragment.SpecialEffectsOperation) + " has been canceled."
        )
    }

    /**
     * Delegates parsing to the parser in m. When n holds a non-empty stream key list, returns the
     * playlist's copy limited to those keys; a null or empty list returns the parsed playlist
     * unchanged.
     */
    @Throws(IOException::class)
    override fun parse(uri: android.net.Uri, e: InputStream): HlsPlaylist {
        val manifest = (m as ParsingLoadable.Parser<HlsPlaylist>).parse(uri, e)
        val keys = n as List<*>?
        if (keys == null || keys.isEmpty()) return manifest
        else return manifest.copy(keys as List<androidx.media3.common.StreamKey>)
    }

    /**
     * Builds the result lazily. The first emoji not preferred for system rendering wraps the text,
     * reusing it if it is already Spannable and otherwise copying it into a SpannableString; later
     * calls add their spans to that same wrapper. Spans are exclusive at both ends, so text
     * inserted at either edge is not covered. Always returns true.
     */
    override fun handleEmoji(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        emoji: TypefaceEmojiRasterizer
    ): Boolean {
        // An emoji preferred for system rendering adds no span and creates no wrapper.
        if (emoji.isPreferredSystemRender) return true
        if ((m as UnprecomputeTextOnModificationSpannable?) == null) {
            m = UnprecomputeTextOnModificationSpannable(
                if (charSequence is Spannable) charSequence else SpannableString(
                    charSequence
                )
            )
        }
        androidx.emoji2.text.TypefaceEmojiSpan(emoji).also {
            (m as UnprecomputeTextOnModificationSpannable)
                .setSpan(
                    it,
                    start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }
        return true
    }

    override fun getOutputFormat(): android.media.MediaFormat {
        return (m as android.media.MediaCodec).outputFormat
    }

    override fun unsubscribeFromVendorParameters(names: List<String>) {
        (m as android.media.MediaCodec).unsubscribeFromVendorParameters(names)
    }

    /**
     * Fetches the holder's record, or takes one from the pool and stores it. A holder that already
     * has pre-layout info therefore keeps both infos in one record.
     */
    fun addToPostLayout(holder: ViewHolder, info: androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo) {
        val records = m as SimpleArrayMap<Any?, Any?>
        var record: InfoRecord? = records.get(holder) as InfoRecord?
        if (record == null) {
            record = InfoRecord.obtain()
            records.put(holder, record)
        }
        // Stores info and sets bit 8. It pairs with popFromLayoutStep using flag 8, which reads postInfo back.
        record!!.postInfo = info
        record.flags = record.flags or 8
    }

    /**
     * Kind 15 keeps its int array and resets every slot to -1, dropping only n. Any other kind
     * sets both slots to null, so a later ensureSize starts with a fresh array.
     */
    fun clear() {
        when (kind) {
            15 -> {
                if ((m as IntArray?) != null) {
                    java.util.Arrays.fill(
                        m as IntArray,
                        -1
                    )
                }
                n = null
            }

            else -> {
                n = null
                m = null
            }
        }
    }

    /**
     * Notifies the parent fragment's manager first, always passing true whatever recursive is, and
     * only then inspects the list in m. The other dispatch methods below follow the same order for
     * their own events.
     */
    fun dispatchOnFragmentActivityCreated(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentActivityCreated(true)
        }
        // A CopyOnWriteArrayList iterator works on a snapshot, so registrations made during this
        // pass do not affect it.
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentAttached(recursive: Boolean) {
        val fragmentManager = n as fragment.FragmentManagerState
        val host: Context = fragmentManager.host.context
        val parent = fragmentManager.parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentAttached(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentCreated(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentCreated(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentDestroyed(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentDestroyed(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentDetached(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentDetached(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPaused(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentPaused(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPreAttached(recursive: Boolean) {
        val fragmentManager = n as fragment.FragmentManagerState
        val host: Context = fragmentManager.host.context
        val parent = fragmentManager.parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentPreAttached(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPreCreated(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentPreCreated(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentResumed(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentResumed(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentSaveInstanceState(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentSaveInstanceState(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentStarted(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentStarted(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentStopped(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentStopped(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentViewCreated(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentViewCreated(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentViewDestroyed(recursive: Boolean) {
        val parent = (n as fragment.FragmentManagerState).parent
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleCallbacksDispatcher.dispatchOnFragmentViewDestroyed(true)
        }
        val iterator = (m as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * On SDK 30 to 32 the codec is stopped before it is released. If that stop throws, the codec
     * is still removed from the loudness tracker on SDK 35 and above and released before the
     * exception is rethrown. The normal path runs the same two steps in the same order, so both
     * paths release the codec.
     */
    override fun release() {
        val loudness = n as app.json.ActivityState?
        val codec = m as MediaCodec
        val sdk = Build.VERSION.SDK_INT
        try {
            if (sdk >= 30 && sdk < 33) {
                codec.stop()
            }
        } catch (e: Throwable) {
            if (Build.VERSION.SDK_INT >= 35 && loudness != null) {
                loudness.removeMediaCodec(codec)
            }
            codec.release()
            throw e
        }
        if (sdk >= 35 && loudness != null) {
            loudness.removeMediaCodec(codec)
        }
        codec.release()
    }

    /**
     * Makes index size valid in m. The first allocation has max(size, 10) + 1 slots, so size 3
     * gives 11 slots. Growth doubles the length until it exceeds size: length 11 with size 30 goes
     * to 22 and then 44, copies the old 11 entries and sets slots 11 to 43 to -1.
     */
    fun ensureSize(size: Int) {
        if ((m as IntArray?) == null) {
            m = IntArray(
                java.lang.Math.max(
                    size,
                    10
                ) + 1
            )
            java.util.Arrays.fill(
                m as IntArray,
                -1
            )
        } else if (size >= (m as IntArray).size) {
            val old = m as IntArray
            var length = old.size
            while (length <= size) {
                length *= 2
            }
            val newArray = IntArray(length)
            java.lang.System.arraycopy(
                old,
                0,
                newArray,
                0,
                old.size
            )

            m = newArray
            java.util.Arrays.fill(
                m as IntArray,
                old.size,
                (m as IntArray).size,
                -1
            )
        }
    }

    /**
     * Hands the codec the framework CryptoInfo that the media3 CryptoInfo wraps.
     */
    override fun queueSecureInputBuffer(index: Int, offset: Int, buffer: CryptoInfo, presentationTimeUs: Long, flags: Int) {
        val info: MediaCodec.CryptoInfo = buffer.frameworkCryptoInfo
        (m as MediaCodec).queueSecureInputBuffer(index, 0, info, presentationTimeUs, flags)
    }

    /**
     * Walks children from fromIndex toward toIndex, excluding toIndex, in either direction; from 5
     * to 1 it visits 5, 4, 3 and 2. The first child that matches preferredFlags is returned at
     * once. Otherwise the method returns the last child in walk order that matched
     * acceptableFlags, or null. A zero flag set skips its test, and equal indexes return null.
     */
    fun findOneViewWithinBoundFlags(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = m as recycler.BoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child: View
            when (callback.orientation) {
                0 -> child = callback.layoutManager.getChildAt(index)!!
                else -> child = callback.layoutManager.getChildAt(index)!!
            }
            val childStart = callback.getChildStart(child)
            val childEnd = callback.getChildEnd(child)
            // The scratch object in n is shared, so it is refilled for every child. This method
            // and isViewWithinBoundFlags overwrite each other's fields on the same holder.
            val boundCheck = n as recycler.BoundFlags
            boundCheck.rvStart = parentStart
            boundCheck.rvEnd = parentEnd
            boundCheck.childStart = childStart
            boundCheck.childEnd = childEnd
            if (preferredFlags != 0) {
                boundCheck.boundFlags = preferredFlags
                if (boundCheck.boundsMatch()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                boundCheck.boundFlags = acceptableFlags
                if (boundCheck.boundsMatch()) {
                    acceptable = child
                }
            }
            index += step
        }
        return acceptable
    }

    override fun setParameters(bundle: android.os.Bundle) {
        (m as android.media.MediaCodec).setParameters(bundle)
    }

    /**
     * Reports unsupported below SDK 29 or when the sample rate is unknown. The variable-rate
     * answer is fetched from the audio manager once and cached in n as a Boolean, and later calls
     * reuse it. sampleMimeType must be non-null once the sample rate is known.
     */
    fun getOffloadedPlaybackSupport(format: Format, attributes: androidx.media3.common.AudioAttributes): AudioOffloadSupport {
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 29) {
            val sampleRate = format.sampleRate
            if (sampleRate != Format.NO_VALUE) {
                val cached = n as Boolean?
                val variableRateSupported: Boolean
                if (cached != null) {
                    variableRateSupported = cached
                } else {
                    val context = m as Context?
                    if (context != null) {
                        val parameters = androidx.media3.common.audio.AudioManagerCompat.getAudioManager(context).getParameters("offloadVariableRateSupported")
                        // Only this exact reply counts as supported. Any other reply, including
                        // null, caches false, as does a missing context.
                        n = parameters != null && parameters == "offloadVariableRateSupported=1"
                    } else {
                        n = false
                    }
                    variableRateSupported = n as Boolean
                }
                val mimeType: String = format.sampleMimeType!!
                val encoding = MimeTypes.getEncoding(mimeType, format.codecs)
                // The encoding must be known and supported at the current SDK level. An unknown
                // channel layout or a format the builder rejects falls back to DEFAULT_UNSUPPORTED.
                if (encoding != C.ENCODING_INVALID && sdk >= Util.getApiLevelThatAudioFormatIntroducedAudioEncoding(encoding)) {
                    val channelMask = Util.getAudioTrackChannelConfig(format.channelCount)
                    if (channelMask == AudioFormat.CHANNEL_INVALID) {
                        return AudioOffloadSupport.DEFAULT_UNSUPPORTED
                    }
                    val audioFormat = try {
                        AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask).setEncoding(encoding).build()
                    } catch (e: IllegalArgumentException) {
                        return AudioOffloadSupport.DEFAULT_UNSUPPORTED
                    }
                    // From SDK 31 the detailed query can also report gapless support, which is
                    // accepted only above SDK 32. SDK 29 and 30 use the yes-or-no query and never
                    // set gapless.
                    if (sdk >= 31) {
                        val offloadSupport = AudioManager.getPlaybackOffloadSupport(audioFormat, attributes.audioAttributesV21.audioAttributes)
                        val result: AudioOffloadSupport
                        if (offloadSupport == AudioManager.PLAYBACK_OFFLOAD_NOT_SUPPORTED) {
                            result = AudioOffloadSupport.DEFAULT_UNSUPPORTED
                        } else {
                            val builder = AudioOffloadSupport.Builder()
                            val gapless = sdk > 32 && offloadSupport == AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED
                            builder.setIsFormatSupported(true)
                            builder.setIsGaplessSupported(gapless)
                            builder.setIsSpeedChangeSupported(variableRateSupported)
                            result = builder.build()
                        }
                        return result
                    }
                    val result: AudioOffloadSupport
                    if (!AudioManager.isOffloadedPlaybackSupported(audioFormat, attributes.audioAttributesV21.audioAttributes)) {
                        result = AudioOffloadSupport.DEFAULT_UNSUPPORTED
                    } else {
                        val builder = AudioOffloadSupport.Builder()
                        builder.setIsFormatSupported(true)
                        builder.setIsSpeedChangeSupported(variableRateSupported)
                        result = builder.build()
                    }
                    return result
                }
                return AudioOffloadSupport.DEFAULT_UNSUPPORTED
            }
        }
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED
    }

    /**
     * The section is ignored unless its first byte is 0 and the next byte has its top bit set.
     * After six more header bytes, the rest is read as whole 4-byte entries; with 10 bytes left,
     * count is 2 and the last 2 bytes stay unread.
     */
    override fun consume(sectionData: ParsableByteArray) {
        if (sectionData.readUnsignedByte() != 0) return
        val secondHeaderByte: Int = sectionData.readUnsignedByte()
        if ((secondHeaderByte and 0x80) == 0) return
        sectionData.skipBytes(6)
        val count: Int = sectionData.bytesLeft() / 4
        var i: Int = 0
        while (true) {
            val reader = n as extractor.TsPayloadReaders
            if (i >= count) break
            val bits = m as ParsableBitArray
            sectionData.readBytes(bits.data, 0, 4)
            bits.setPosition(0)
            // Each entry has a 16-bit number, 3 skipped bits and a 13-bit pid. Number 0 skips the
            // pid bits. Any other number registers a section reader for the pid unless one already
            // exists, so a repeated pid keeps its first reader.
            val number = bits.readBits(16)
            bits.skipBits(3)
            if (number == 0) {
                bits.skipBits(13)
            } else {
                val pid = bits.readBits(13)
                if (reader.tsPayloadReaders.get(pid) == null) {
                    reader.tsPayloadReaders.put(pid, SectionReader(appcompat.ActionModeCallbackWrapper(reader, pid)))
                }
            }
            i++
        }
    }

    /**
     * Builds an unmodifiable copy of m once and caches it in n. Later calls return that same map
     * even if m changes, until clear sets n back to null. Synchronized so concurrent first calls
     * build only one copy.
     */
    @Synchronized
    fun getSnapshot(): Map<*, *> {
        if ((n as Map<*, *>?) == null) {
            n = Collections.unmodifiableMap(HashMap(m as HashMap<Any?, Any?>))
        }
        return n as Map<*, *>
    }

    override val output: Any? get() {
        return (n as exchange.RequestBodySink)
    }

    /**
     * Fills the shared scratch object with the parent's edges and the view's edges, then tests
     * them against one fixed flag set. The result depends only on these four edges.
     */
    fun isViewWithinBoundFlags(view: View): Boolean {
        val callback = m as recycler.BoundsCallback
        val parentStart: Int = callback.getParentStart()
        val parentEnd: Int = callback.getParentEnd()
        val childStart: Int = callback.getChildStart(view)
        val childEnd: Int = callback.getChildEnd(view)
        val boundCheck = n as recycler.BoundFlags
        boundCheck.rvStart = parentStart
        boundCheck.rvEnd = parentEnd
        boundCheck.childStart = childStart
        boundCheck.childEnd = childEnd
        boundCheck.boundFlags = 24579
        return boundCheck.boundsMatch()
    }

    /**
     * consume only registers section readers, so it needs no timestamp adjuster, output or track
     * ids.
     */
    override fun init(adjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {

    }

    /**
     * Opens a gap of count slots at start. With 11 slots, start 2 and count 3, entries 2 to 7 move
     * to 5 to 10, entries 8 to 10 are dropped, and slots 2 to 4 become -1. Span items at or after
     * start move up by count. Nothing happens when there is no array or start lies past its end.
     */
    fun offsetForAddition(start: Int, count: Int) {
        if ((m as IntArray?) == null) return
        if (start >= (m as IntArray).size) return
        val end = start + count
        ensureSize(end)
        java.lang.System.arraycopy(
            m as IntArray, start, m as IntArray, end, (m as IntArray).size - start - count
        )
        Arrays.fill(
            m as IntArray, start, end, -1
        )
        if ((n as ArrayList<FullSpanItem>?) == null) return
        for (index in (n as ArrayList<FullSpanItem>).size - 1 downTo 0) {
            val item: FullSpanItem = (n as ArrayList<FullSpanItem>).get(index)
            if (item.position >= start) {
                item.position = item.position + count
            }
        }
    }

    override fun flush() {
        (m as android.media.MediaCodec).flush()
    }

    // Kind 28 reconfigures nothing in place and reports its codec's metrics; kind 10's cues merge with
    // the ones still shown, as media3's WebVTT parser does.
    override fun needsReconfiguration(): Boolean = false

    override fun getMetrics(): android.os.PersistableBundle = (m as MediaCodec).metrics

    override fun getCueReplacementBehavior(): Int = Format.CUE_REPLACEMENT_BEHAVIOR_MERGE

    override fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (m as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * Closes a gap of count slots at start. With 11 slots, start 2 and count 3, entries 5 to 10
     * move to 2 to 7 and slots 8 to 10 become -1. Span items inside the removed range are deleted,
     * and later items move down by count.
     */
    fun offsetForRemoval(start: Int, count: Int) {

        if ((m as IntArray?) == null) return
        if (start >= (m as IntArray).size) return
        val end = start + count
        ensureSize(end)
        java.lang.System.arraycopy(
            m as IntArray, end, m as IntArray, start, (m as IntArray).size - start - count
        )
        java.util.Arrays.fill(
            m as IntArray,
            (m as IntArray).size - count,
            (m as IntArray).size,
            -1
        )
        if ((n as ArrayList<FullSpanItem>?) == null) return
        // Iterating backwards keeps removeAt from shifting items that have not been visited yet.
        for (index in (n as ArrayList<FullSpanItem>).size - 1 downTo 0) {
            val item: FullSpanItem = (n as ArrayList<FullSpanItem>).get(index)
            if (item.position >= start) {
                if (item.position < end) {
                    (n as ArrayList<FullSpanItem>).removeAt(index)
                } else {
                    item.position = item.position - count
                }
            }
        }
    }

    /**
     * Tells the wrapped callback first, then cancels any pending popup show. It cancels a running
     * fade before starting a new fade to transparent, so two fades never run on the view together.
     * Finally it clears the active mode, requests insets and updates the back callback state.
     */
    fun onDestroyActionMode(mode: SupportActionMode) {
        val wrapper = m as appcompat.ActionModeCallbackWrapper
        val actionMode = wrapper.getActionModeWrapper(mode)
        (wrapper.callbackOrExtractor as ActionMode.Callback).onDestroyActionMode(actionMode)
        val delegate = n as appcompat.ActionModeState
        if (delegate.actionModePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            val running = delegate.fadeAnim
            if (running != null) {
                running.cancel()
            }
            val fade = ViewCompat.animate(delegate.actionModeView)
            fade.alpha(0.0f)
            delegate.fadeAnim = fade
            fade.setListener(appcompat.ActionModeFadeListener(2, this))
        }
        delegate.actionMode = null
        val group = delegate.subDecor
        ViewCompat.requestApplyInsets(group)
        delegate.updateBackInvokedCallbackState()
    }

    override fun dequeueOutputBufferIndex(info: android.media.MediaCodec.BufferInfo): Int {
        // -3 is not an output buffer index, so dequeue again
        do {
            // A timeout of 0 never blocks. Try-again and format-changed codes are returned to the
            // caller unchanged; only the buffers-changed code leads to another dequeue.
            var dequeueOutputBuffer = (m as android.media.MediaCodec).dequeueOutputBuffer(info, 0L)
            if (dequeueOutputBuffer != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) return dequeueOutputBuffer
        } while (true)
    }

    /**
     * Wraps each MenuBuilder in a MenuWrapperICS once and caches it in the wrapper's map, so the
     * callback gets the same Menu object on every prepare for that builder.
     */
    fun onPrepareActionMode(mode: SupportActionMode, menu: MenuBuilder): Boolean {
        val group = (n as appcompat.ActionModeState).subDecor
        ViewCompat.requestApplyInsets(group)
        val wrapper = m as appcompat.ActionModeCallbackWrapper
        val actionMode = wrapper.getActionModeWrapper(mode)
        val menus = wrapper.menus as SimpleArrayMap<Any?, Any?>
        var wrapped = menus.get(menu) as Menu?
        if (wrapped == null) {
            wrapped = MenuWrapperICS(wrapper.contextOrPid as Context, menu)
            menus.put(menu, wrapped)
        }
        return (wrapper.callbackOrExtractor as ActionMode.Callback).onPrepareActionMode(actionMode, wrapped)
    }

    override fun createPlaylistParser(
        playlist: HlsMultivariantPlaylist,
        previousPlaylist: HlsMediaPlaylist?
    ): ParsingLoadable.Parser<HlsPlaylist> {
        // The new kind-29 holder wraps a fresh parser and inherits this holder's stream keys,
        // which its parse method uses to filter the result.
        return MergedHolder(
            HlsPlaylistParser(playlist, previousPlaylist),
            29,
            n as List<*>?
        )
    }

    fun onTypefaceResult(result: typeface.TypefaceResult) {
        val reason = result.result
        val executor = n as Executor
        val callback = m as androidx.core.provider.FontsContractCompat.FontRequestCallback
        // A reason of 0 sends result.typeface to the callback. Any other reason is passed on instead.
        // Both paths run on the executor, not on the calling thread.
        if (reason == 0) {
            executor.execute(typeface.TypefaceRetrievedTask(callback, 1, result.typeface))
        } else {
            executor.execute(typeface.TypefaceRequestFailedTask(reason, 0, callback))
        }
    }

    /**
     * Clears the requested bit and returns the matching info: preInfo for flag 4, postInfo for flag 8. The
     * throw is reached only when a different flag matched a set bit.
     */
    fun popFromLayoutStep(holder: ViewHolder, flag: Int): androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo? {
        val records = m as SimpleArrayMap<Any?, Any?>
        val index = records.indexOfKey(holder)
        // A holder with no record, or whose record lacks the flag, gives null and changes nothing.
        if (index < 0) {
            return null
        }
        val record = records.valueAt(index) as InfoRecord?
        if (record != null) {
            val flags = record.flags
            if ((flags and flag) != 0) {
                val remaining = flags and flag.inv()
                record.flags = remaining
                val info: androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo?
                if (flag == 4) {
                    info = record.preInfo
                } else {
                    if (flag != 8) {
                        throw IllegalArgumentException("Must provide flag PRE or POST")
                    }
                    info = record.postInfo
                }
                // The record is emptied and pooled once neither bit 4 nor bit 8 remains, even if
                // other bits such as 1 are still set. Example: flags 12, pop 4, leaves 8 and the
                // record is kept; popping 8 then leaves 0 and the record is recycled.
                if ((remaining and 0xc) == 0) {
                    records.removeAt(index)
                    record.flags = 0
                    record.preInfo = null
                    record.postInfo = null
                    InfoRecord.sPool.recycle(record)
                }
                return info
            }
        }
        return null
    }

    override fun detachOutputSurface() {
        (m as android.media.MediaCodec).detachOutputSurface()
    }

    fun removeFromDisappearedInLayout(holder: ViewHolder) {
        // Clears only bit 1. The record stays in the map even when no bits remain.
        val record = (m as SimpleArrayMap<Any?, Any?>).get(holder) as InfoRecord? ?: return
        record.flags = record.flags and 1.inv()
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (m as android.media.MediaCodec).getInputBuffer(index)
    }

    fun removeViewHolder(holder: ViewHolder) {
        // Removes the holder from both maps. The long-keyed array is matched by identity, scanning
        // from its end and stopping at the first hit. The record map is matched by key, and its
        // record is reset and returned to the pool.
        val oldHolders = n as LongSparseArray<Any?>
        var index = oldHolders.size() - 1
        while (index >= 0) {
            if (holder !== oldHolders.valueAt(index)) {
                index--
                continue
            }
            oldHolders.removeAt(index)
            break
        }
        val record = (m as SimpleArrayMap<Any?, Any?>).remove(holder) as InfoRecord?
        if (record != null) {
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            InfoRecord.sPool.recycle(record)
        }
    }

    override fun getResult(): Any? {
        // Null when handleEmoji never added a span.
        return (m as UnprecomputeTextOnModificationSpannable?)
    }

    /**
     * Follows the same rules as updateWakeLock, but without synchronization. Callers must not run it
     * concurrently on the same object.
     */
    fun updateWifiLock(enabled: Boolean, stayAwake: Boolean) {
        // The same WAKE_LOCK permission check applies. The lock is created in high-performance
        // mode through the application context's Wi-Fi service.
        if (enabled && (n as WifiManager.WifiLock?) == null) {
            val context = m as Context
            if (context.checkSelfPermission("android.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED) {
                androidx.media3.common.util.Log.w("WifiLockManager", "WAKE_LOCK permission not granted, can't acquire wake lock for playback")
                return
            }
            val wifiManager = context.getApplicationContext().getSystemService("wifi") as WifiManager?
            if (wifiManager == null) {
                androidx.media3.common.util.Log.w("WifiLockManager", "WifiManager is null, therefore not creating the WifiLock.")
                return
            }
            val lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ExoPlayer:WifiLockManager")
            n = lock
            lock.setReferenceCounted(false)
        }
        // With no lock, because nothing was ever enabled or creation failed, the call does
        // nothing.
        val lock = n as WifiManager.WifiLock? ?: return
        if (enabled && stayAwake) {
            lock.acquire()
        } else {
            lock.release()
        }
    }

    override fun setOutputSurface(surface: android.view.Surface) {
        (m as android.media.MediaCodec).setOutputSurface(surface)
    }

    override fun releaseOutputBuffer(index: Int, render: Boolean) {
        (m as android.media.MediaCodec).releaseOutputBuffer(index, render);
    }

    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (m as android.media.MediaCodec).getOutputBuffer(index)
    }

    override fun setOnFrameRenderedListener(listener: OnFrameRenderedListener, handler: android.os.Handler) {
        // Wraps the media3 listener so that frame callbacks name this adapter rather than the raw
        // codec. The callbacks arrive on the given handler's thread.
        val frameListener = MediaCodec.OnFrameRenderedListener { _, pts, nanoTime -> listener.onFrameRendered(this, pts, nanoTime) }
        (m as android.media.MediaCodec).setOnFrameRenderedListener(
            frameListener,
            handler
        )
    }

    override fun createPlaylistParser(): ParsingLoadable.Parser<HlsPlaylist> {
        // Like the other overload, but takes the parser from the factory in m instead of building
        // one.
        return MergedHolder(
            (m as HlsPlaylistParserFactory).createPlaylistParser(),
            29,
            n as List<*>?
        )
    }

    override fun releaseOutputBuffer(index: Int, renderTimeNs: Long) {
        (m as android.media.MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    override fun toString(): String {
        // Kind 5 prints its two Insets as lower and upper bounds; any other kind uses the default
        // form.
        when (kind) {
            5 -> return "Bounds{lower=" + (m as Insets) + " upper=" + (n as Insets) + "}"
            else -> return super.toString()
        }
    }

    override val input: Any? get() {
        return (m as exchange.ResponseBodySource)
    }

    override fun dequeueInputBufferIndex(): Int {
        // A timeout of 0 makes this return at once, with a negative code when no buffer is free.
        return (m as MediaCodec).dequeueInputBuffer(0L)
    }

    override fun setVideoScalingMode(mode: Int) {
        (m as MediaCodec).setVideoScalingMode(mode)
    }

    override fun subscribeToVendorParameters(list: List<String>) {
        (m as MediaCodec).subscribeToVendorParameters(list)
    }

    /**
     * Works in two passes over the reused buffer in m. The first scans blocks and collects STYLE
     * rules and cues. The second walks the event times and emits each non-empty cue set, lasting
     * until the next event.
     */
    override fun parse(data: ByteArray, offset: Int, length: Int, outputOptions: SubtitleParser.OutputOptions, output: Consumer<CuesWithTiming>) {
        val input = m as ParsableByteArray
        /** Append data to the input */
        input.reset(data, offset + length)
        // reset sets the limit to offset + length, so reading stops at the end of this chunk.
        // Reading then starts at offset.
        input.setPosition(offset)
        /** Handle the header */
        val styles = ArrayList<CssRule>()
        // A bad header line is reported as an IllegalArgumentException wrapping the
        // ParserException.
        try {
            WebvttParserUtil.validateWebvttHeaderLine(input)
        } catch (e: ParserException) {
            throw java.lang.IllegalArgumentException(e)
        }
        // Skips the rest of the header, up to and including the first empty line.
        while (!android.text.TextUtils.isEmpty(input.readLine(java.nio.charset.StandardCharsets.UTF_8))) {
        }

        val cues: ArrayList<WebvttCueInfo> = java.util.ArrayList()
        var blockType: Int
        while (true) {
            //mark the reader position
            val position: Int = input.position
            val line: String? =
                input.readLine(java.nio.charset.StandardCharsets.UTF_8)
            // Only the block's first line decides its type, and the reader is rewound so the
            // chosen branch rereads that line. STYLE must match exactly while NOTE matches as a
            // prefix; any other line is tried as a cue, and end of input stops the scan.
            if (line == null) {
                blockType = 0
            } else if ("STYLE" == line) {
                blockType = 2
            } else if (line.startsWith("NOTE")) {
                blockType = 1
            } else {
                blockType = 3
            }
            input.setPosition(position) /* Back the reader pointer into the initial position */
            if (blockType == 0) {
                break
            }
            if (blockType == 1) {
                //it's a note block
                do {
                    //just FWD the pointer
                    val skipped: String? =
                        input.readLine(java.nio.charset.StandardCharsets.UTF_8)
                } while (!android.text.TextUtils.isEmpty(skipped))
            } else if (blockType == 2) {
                if (!cues.isEmpty()) {
                    throw IllegalArgumentException("A style block was found after the first cue.")
                }
                // Drops the STYLE line itself. The CSS then runs from the next line up to the
                // empty line that ends the block.
                input.readLine(java.nio.charset.StandardCharsets.UTF_8)
                val cssParser = n as WebvttCssParser
                val builder: StringBuilder = cssParser.textBuilder
                builder.setLength(0)
                val blockStart: Int = input.position
                while (!android.text.TextUtils.isEmpty(input.readLine(java.nio.charset.StandardCharsets.UTF_8))) {
                }
                val bytes = input.data
                val blockEnd: Int = input.position
                val cssInput = cssParser.buffer
                // The CSS buffer shares input's byte array but is limited to the end of the block,
                // so rule parsing cannot read into the cues that follow.
                cssInput.reset(bytes, blockEnd)
                cssInput.setPosition(blockStart)
                val parsed = ArrayList<CssRule>()
                // Each pass reads one rule. The loop ends at the first selector that is not ::cue
                // or is not followed by an opening brace.
                while (true) {
                    WebvttCssParser.skipWhitespaceAndComments(cssInput)
                    var selector: String? = null
                    // A plain ::cue followed by a brace gives an empty selector, which targets
                    // every cue. ::cue(c.red) takes the text before the first closing parenthesis,
                    // trimmed, giving c.red. Any other form, or a missing closing parenthesis,
                    // leaves the selector null.
                    if (cssInput.bytesLeft() >= 5 && "::cue" == cssInput.readString(5, StandardCharsets.UTF_8)) {
                        val selectorStart: Int = cssInput.position
                        val token: String? = WebvttCssParser.readNextToken(cssInput, builder)
                        if (token != null) {
                            if ("{" == token) {
                                cssInput.setPosition(selectorStart)
                                selector = ""
                            } else {
                                if ("(" == token) {
                                    // read up to and including the closing ')'
                                    var pos = cssInput.position
                                    val limit = cssInput.limit()
                                    var found = false
                                    while (pos < limit && !found) {
                                        found = cssInput.data[pos].toInt().toChar() == ')'
                                        pos++
                                    }
                                    selector = cssInput.readString(pos - 1 - cssInput.position, StandardCharsets.UTF_8).trim()
                                }
                                if (")" != WebvttCssParser.readNextToken(cssInput, builder)) {
                                    selector = null
                                }
                            }
                        }
                    }
                    if (selector == null || "{" != WebvttCssParser.readNextToken(cssInput, builder)) break
                    // A fresh rule starts with empty targets. The -1 fields mark properties that
                    // no declaration has set.
                    val style = CssRule()
                    style.targetId = ""
                    style.targetTagName = ""
                    style.targetClasses = java.util.Collections.emptySet<String>()
                    style.targetVoice = ""
                    style.fontFamily = null
                    style.hasFontColor = false
                    style.hasBackgroundColor = false
                    style.underline = -1
                    style.bold = -1
                    style.italic = -1
                    style.fontSizeUnit = -1
                    style.rubyPosition = -1
                    style.combineUpright = false
                    // Example: b#t1.loud.red gives tag b, id t1 and classes loud and red. Text
                    // from the first bracket onward is matched against the voice pattern and then
                    // cut off before the tag and class split.
                    if (selector.isEmpty().not()) {
                        var target: String = selector
                        val indexOf: Int =
                            target.indexOf('[')
                        if (indexOf != -1) {
                            val matcher =
                                WebvttCssParser.voicePattern.matcher(
                                    target.substring(indexOf)
                                )
                            if (matcher.matches()) {
                                val voice: String = matcher.group(1)!!
                                style.targetVoice = voice
                            }
                            target = target.substring(0, indexOf)
                        }
                        val split: List<String> = Regex("\\.").split(target, 0)
                        val first: String = split.get(0)
                        val indexOf2: Int =
                            first.indexOf('#')
                        if (indexOf2 != -1) {
                            style.targetTagName = first.substring(0, indexOf2)
                            style.targetId = first.substring(indexOf2 + 1)
                        } else {
                            style.targetTagName = first
                        }
                        if (split.size > 1) {
                            val size: Int = split.size
                            Assertions.checkArgument(size <= split.size)
                            style.targetClasses = java.util.HashSet(
                                Arrays.asList(
                                    *Arrays.copyOfRange(split.toTypedArray(), 1, size)
                                )
                            )
                        }
                    }
                    var blockEnded: Boolean = false
                    var token: String? = null
                    // Declarations have the form property, colon, value, then a semicolon or
                    // closing brace. A closing brace is pushed back after use, so this loop reads
                    // it again as the end of the block.
                    while (!blockEnded) {
                        val mark: Int = cssInput.position
                        token = WebvttCssParser.readNextToken(cssInput, builder)
                        blockEnded = token == null || "}" == token
                        if (!blockEnded) {
                            cssInput.setPosition(mark)
                            WebvttCssParser.skipWhitespaceAndComments(cssInput)
                            val property: String = WebvttCssParser.readIdentifier(cssInput, builder)
                            if (!property.isEmpty() && ":" == WebvttCssParser.readNextToken(cssInput, builder)) {
                                WebvttCssParser.skipWhitespaceAndComments(cssInput)
                                val sb: java.lang.StringBuilder =
                                    java.lang.StringBuilder()
                                var valueEnded: Boolean = false
                                var value: String? = null
                                // the value runs up to the next ';' or '}', which is left unread
                                while (!valueEnded) {
                                    val valueMark: Int = cssInput.position
                                    val part: String = WebvttCssParser.readNextToken(cssInput, builder) ?: break
                                    if ("}" == part || ";" == part) {
                                        cssInput.setPosition(valueMark)
                                        valueEnded = true
                                        value = sb.toString()
                                    } else {
                                        sb.append(part)
                                    }
                                }
                                // An empty value, or a value cut off by the end of input, drops
                                // the declaration.
                                if (value != null && !value.isEmpty()) {
                                    val endMark: Int = cssInput.position
                                    val terminator: String? = WebvttCssParser.readNextToken(cssInput, builder)
                                    if (";" == terminator || "}" == terminator) {
                                        if ("}" == terminator) {
                                            cssInput.setPosition(endMark)
                                        }
                                        // Unknown properties and values leave the rule unchanged.
                                        // ruby-position maps over to 1 and under to 2.
                                        // text-combine-upright is true for all or any value
                                        // starting with digits. font-family is lower-cased.
                                        if ("color" == property) {
                                            style.fontColor = ColorParser.parseCssColor(value)
                                            style.hasFontColor = true
                                        } else if ("background-color" == property) {
                                            style.backgroundColor = ColorParser.parseCssColor(value)
                                            style.hasBackgroundColor = true
                                        } else if ("ruby-position" == property) {
                                            if ("over" == value) {
                                                style.rubyPosition = 1
                                            } else if ("under" == value) {
                                                style.rubyPosition = 2
                                            }
                                        } else if ("text-combine-upright" == property) {
                                            style.combineUpright =
                                                "all" == value || value.startsWith("digits")
                                        } else if ("text-decoration" == property) {
                                            if ("underline" == value) {
                                                style.underline = 1
                                            }
                                        } else if ("font-family" == property) {
                                            style.fontFamily = Ascii.toLowerCase(value)
                                        } else if ("font-weight" == property) {
                                            if ("bold" == value) {
                                                style.bold = 1
                                            }
                                        } else if ("font-style" == property) {
                                            if ("italic" == value) {
                                                style.italic = 1
                                            }
                                        } else if ("font-size" == property) {
                                            // The value must match the font-size pattern;
                                            // otherwise it is only logged. The unit group maps
                                            // percent to 3, em to 2 and px to 1, and any other
                                            // unit throws. Group 1 is parsed as the size.
                                            val fontSize: String =
                                                Ascii.toLowerCase(value)
                                            val matcher3 =
                                                WebvttCssParser.fontSizePattern.matcher(fontSize)
                                            if (matcher3.matches() == false) {
                                                androidx.media3.common.util.Log.w(
                                                    "WebvttCssParser",
                                                    "Invalid font-size: '" + value + "'."
                                                )
                                            } else {
                                                val unit: String = matcher3.group(2)!!
                                                if ("%" == unit) style.fontSizeUnit = 3
                                                else if ("em" == unit) style.fontSizeUnit = 2
                                                else if ("px" == unit) style.fontSizeUnit = 1
                                                else throw kotlin.IllegalStateException()
                                                style.fontSize =
                                                    matcher3.group(1)!!.toFloat()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A rule is kept only if its block closed with a brace; one cut off by the end
                    // of input is dropped.
                    if ("}" == token) {
                        parsed.add(style)
                    }
                }
                // Rules build up across STYLE blocks and are passed to every cue parsed after
                // them.
                styles.addAll(parsed)
            } else if (blockType == 3) {
                //it's a cue block!
                val charset = java.nio.charset.StandardCharsets.UTF_8
                // The timing line is either the first line or, after an identifier line, the
                // second; the identifier is trimmed and passed to parseCue. If neither line
                // matches, no cue is added.
                val firstLine: String? = input.readLine(charset)
                val cue: WebvttCueInfo?
                if (firstLine == null) {
                    cue = null
                } else {
                    val timing = CueBlockParser.CUE_HEADER_PATTERN
                    val matcher = timing.matcher(firstLine)
                    if (matcher.matches()) {
                        cue = CueBlockParser.parseCue(
                            null,
                            matcher,
                            input, styles
                        )
                    } else {
                        val secondLine: String? = input.readLine(charset)
                        if (secondLine != null) {
                            val matcher2 = timing.matcher(secondLine)
                            if (matcher2.matches()) {
                                cue = CueBlockParser.parseCue(
                                    firstLine.trim(),
                                    matcher2,
                                    input, styles
                                )
                            } else {
                                cue = null
                            }
                        } else {
                            cue = null
                        }
                    }
                }
                if (cue != null) {
                    cues.add(cue)
                }
            }
        }
        // Cues are grouped by event time. Each time with active cues is emitted with the gap to
        // the next event time as its duration. With event times 1000, 3000 and 5000 and cues
        // active at 1000, they are emitted at 1000 with duration 2000. A zero gap emits nothing.
        val subtitle = app.json.ActivityState(cues)
        var index = 0
        while (index < subtitle.eventTimeCount) {
            val time: Long = subtitle.getEventTime(index)
            val cueList: List<*> = subtitle.getCues(time)
            if ((cueList as ArrayList<*>).isEmpty().not()) {
                // A non-empty cue set at the last event time has no later time to end it, so it
                // throws.
                if (index == subtitle.eventTimeCount - 1) {
                    throw kotlin.IllegalStateException()
                }
                val duration = subtitle.getEventTime(index + 1) - subtitle.getEventTime(index)
                if (duration > 0L) {
                    output.accept(CuesWithTiming(cueList as List<androidx.media3.common.text.Cue>, time, duration))
                }
            }
            index++
        }
    }
}
