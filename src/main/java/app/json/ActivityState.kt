package app.json

import app.bootstrap.UserAgentProvider
import analytics.PlayerKey
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Selection
import android.util.AttributeSet
import android.util.Pair
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import audio.AudioOutput
import androidx.media3.exoplayer.audio.SilenceSkippingAudioProcessor
import audio.StreamEventCallback
import bandwidth.MediaKey
import buffer.DuplexBuffer
import okio.BufferedSink
import okio.BufferedSource
import callbacks.ExclusionCallback
import channel.Channel
import okio.Sink
import okio.Source
import shared.MergedHolder as ValueNode
import compat.Api33Delegate
import compat.Api34Delegate
import com.google.android.material.motion.MaterialBackHandler
import app.endpoints.RequestConfig
import app.endpoints.EndpointConfig
import androidx.appcompat.content.res.AppCompatResources
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Format.Builder as FormatBuilder
import androidx.media3.common.MimeTypes
import androidx.media3.extractor.text.webvtt.WebvttCueInfo
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSource.Factory as DataSourceFactory
import androidx.emoji2.text.TypefaceEmojiRasterizer
import emoji.EmojiNode
import androidx.emoji2.text.EmojiSpan
import emoji.GlyphChecker
import emoji.ProcessCallback
import emoji.ProcessorStateMachine
import androidx.media3.extractor.ExtractorOutput
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measurer
import androidx.media3.extractor.TrackOutput
import androidx.core.content.res.ResourcesCompat
import okhttp3.OkHttpClient
import loudness.CodecUpdateCallback
import loudness.ControllerFactory
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measure
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.SonicAudioProcessor
import androidx.media3.common.util.Assertions
import androidx.media3.datasource.okhttp.OkHttpDataSource
import org.json.JSONException
import overlay.OverlayHost
import app.preview.PlayerEventListener
import player.DeviceIdListener
import player.HandlerExecutor
import player.LoadController
import player.LoadState
import androidx.media3.exoplayer.ExoPlayer.Builder as PlayerBuilder
import androidx.media3.exoplayer.ExoPlayer
import regex.GroupValues
import regex.MatchGroups
import okhttp3.Request.Builder as RequestBuilder
import androidx.media3.extractor.ts.SectionPayloadReader
import androidx.emoji2.text.EmojiCompat.SpanFactory
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator
import androidx.media3.common.text.Cue
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.content.res.ResourcesCompat.FontCallback
import twilight.TwilightState
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
import androidx.media3.common.util.TimestampAdjuster
import androidx.constraintlayout.solver.widgets.ConstraintWidget
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Matcher
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour
import okio.buffer
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.math.max
import kotlin.reflect.KClass

/**
 * Each interface works only on the kind that prepared its slots: DuplexBuffer with kind 0,
 * SectionPayloadReader with kind 9, Subtitle with kind 7 and DataSource.Factory with kind 14.
 */
class ActivityState : DuplexBuffer, SectionPayloadReader, Subtitle, DataSourceFactory {
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null
    /** The list footer's views (kind 6: root, progress and message slots), under the names its readers use. */
    @JvmField
    var root: Any? = null
    @JvmField
    var progress: Any? = null
    @JvmField
    var messageView: Any? = null
    /** Kind 8 (the player holder): the player, also kept in tertiary. */
    @JvmField
    var player: androidx.media3.common.Player? = null
    /** The pay sheet's views (kind 5: close button, pay-method grid, status / retry line), under the names the pay glue reads. */
    @JvmField
    var payButton: Any? = null
    @JvmField
    var optionGrid: Any? = null
    @JvmField
    var payload: Any? = null
    /**
     * Assigned only by the pay-sheet constructor, so reading it on an instance of any other kind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var statusText: TextView

    /**
     * The caller chooses kind; only for kind 6 are the three slots mirrored into root, progress
     * and messageView, so both sets of names refer to the same objects.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        if (kind == 6) {
            root = primary
            progress = secondary
            messageView = tertiary
        }
    }

    /**
     * Kind 22: the codec is forwarded to the loudness controller only when it was in the tracked
     * set, so removing an unknown or already removed codec does nothing; before
     * startLoudnessControl has run there is no controller and only the set changes.
     */
    fun removeMediaCodec(codec: MediaCodec) {
        val codecs = this.primary as HashSet<MediaCodec>
        if (codecs.remove(codec)) {
            val controller = this.tertiary as LoudnessCodecController?
            controller?.removeMediaCodec(codec)
        }
    }

    /**
     * Kind 4: reconciles the on-disk copy with a fresh download. The cached file is read only when
     * it is a regular file of 1 to 65536 bytes, and any parse failure counts as no cache. The
     * fetch asks for at least the cached version, and never less than 1. A failed fetch falls back
     * to the cache and then to a built-in config built from entryBaseUrl(). A strictly newer
     * remote version is written to disk before it is returned.
     */
    fun loadEntryConfig(): RequestConfig {
        val file = this.tertiary as File
        // Empty files and files over 65536 bytes are skipped without being opened, so an oversized
        // cache never gets read into memory.
        val cache = if (file.isFile && file.length() in 1L..65536L) {
            runCatching {
                InputStreamReader(file.inputStream(), Charsets.UTF_8).use { reader ->
                    (this.secondary as EndpointConfig).parseConfig(reader.readText(), 1)
                }
            }.getOrNull()
        } else {
            null
        }
        // Example: a cached version 3 gives minimumVersion 3; no cache, or a cached version of 0,
        // gives 1.
        val minimumVersion = max(1, cache?.version ?: 0)
        // runCatching turns any failure of the network call, including the size and status checks
        // in fetchEntryConfig, into null, so a failed fetch never throws out of this method.
        val remote = runCatching { this.fetchEntryConfig(minimumVersion) }
            .getOrNull()
        if (remote != null) {
            val body = remote.raw
            val version = remote.version
            // Same version with different content: the cached copy is kept.
            if (cache != null && version == cache.version && body != cache.raw) {
                return cache
            }
            // Only a strictly newer version is persisted. A remote copy with the same version and
            // the same body, or with a lower version, is returned without touching the file.
            if (cache == null || version > cache.version) {
                // The new body goes to a sibling .tmp file, is synced to storage and then renamed
                // over the cache file, so an interrupted write leaves the previous cache file in
                // place rather than a truncated one.
                val tempFile = File(file.parentFile, file.name + ".tmp")
                tempFile.outputStream().use { output ->
                    output.write(body.toByteArray(Charsets.UTF_8))
                    output.fd.sync()
                }
                // A failed rename throws even though the remote config was fetched, so the caller
                // gets an error instead of a config whose cache was not saved.
                if (!tempFile.renameTo(file)) {
                    throw IllegalArgumentException("入口配置缓存失败")
                }
            }
            return remote
        }
        // Used when there is neither a cached nor a fetched config: version 1 with the base URL as
        // the only endpoint and as the base, and the remaining fields as given.
        return cache ?: RequestConfig(1, listOf(entryBaseUrl()), entryBaseUrl(), true, "", false)
    }

    /**
     * Entry-config role (kind 4): the client performs the fetch, EndpointConfig parses and
     * decrypts, and the cache file lives in noBackupFilesDir, which Android excludes from backups.
     */
    constructor(context: Context, primary: OkHttpClient) {
        this.kind = 4

        this.primary = primary
        this.secondary = EndpointConfig(context)
        this.tertiary = File(context.noBackupFilesDir, VERIFIED_ENDPOINTS_FILE)
    }

    /**
     * Kind 22: closes any earlier controller before creating one for the new audio session, then
     * registers every tracked codec with it. Codecs the controller refuses are dropped from the
     * set, so a later removeMediaCodec will not forward them.
     */
    fun startLoudnessControl(sessionId: Int) {
        val previous = this.tertiary as LoudnessCodecController?
        if (previous != null) {
            previous.close()
            this.tertiary = null
        }

        val controller = ControllerFactory.create(sessionId, CodecUpdateCallback(this))
        this.tertiary = controller
        val codecs = this.primary as HashSet<MediaCodec>
        // The explicit iterator allows refused codecs to be removed while the set is being walked,
        // which a for-each loop would reject with ConcurrentModificationException.
        val iterator = codecs.iterator()
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec(iterator.next())) {
                iterator.remove()
            }
        }
    }

    /**
     * Kind 23: saves the layout's minimum width and height, zeroes them while the new size is
     * applied, then restores them with negative values clamped to 0. For example, saved minimums
     * of -5 and 40 come back as 0 and 40. It then runs layout on the container stored at
     * construction, which need not be the same object as layout.
     */
    fun solveLinearSystem(layout: ConstraintWidgetContainer, width: Int, height: Int) {
        val min = layout.minWidth
        val max = layout.minHeight
        layout.minWidth = 0
        layout.minHeight = 0
        layout.setWidth(width)
        layout.setHeight(height)
        if (min < 0) {
            layout.minWidth = 0
        } else {
            layout.minWidth = min
        }

        if (max < 0) {
            layout.minHeight = 0
        } else {
            layout.minHeight = max
        }

        val container = this.tertiary as ConstraintWidgetContainer

        container.layout()
    }

    /**
     * Pauses and stops the player, clears the cues, then removes every media item.
     */
    fun stopAndClear() {
        (this.tertiary as ExoPlayer).pause()
        val player = this.tertiary as ExoPlayer
        // stop() also clears the cues; ExoPlayerImpl keeps its playlist internals package-private,
        // so the removal of every item goes through its public clearMediaItems().
        player.stop()
        val player1 = this.tertiary as ExoPlayer
        player1.clearMediaItems()
    }

    /**
     * Player holder (kind 8): secondary holds a kind-14 OkHttp data source factory whose tertiary
     * is the user agent that createDataSource applies. The player is stored in both tertiary and
     * player, so release and stopAndClear, which read tertiary, reach the same instance.
     */
    constructor(context: Context, client: OkHttpClient, callback: Function1<Any?, Any?>) {
        this.kind = 8
        val dataSourceFactory = ActivityState(client)
        dataSourceFactory.tertiary = UserAgentProvider.get()
        this.secondary = dataSourceFactory
        val builder = PlayerBuilder(context)
        val player = builder.build()
        val listener = PlayerEventListener(callback, this)
        player.addListener(listener)
        this.tertiary = player
        this.player = player
    }

    /**
     * Kind 0: the channel's input and output are wrapped in Okio buffers once, so source() and
     * sink() return the same buffered objects on every call; bytes written to the sink reach the
     * channel only when the sink is flushed or emitted.
     */
    constructor(channel: Channel) {
        this.kind = 0

        this.primary = channel
        this.secondary = (channel.input as Source).buffer()
        this.tertiary = (channel.output as Sink).buffer()
    }

    /**
     * Kind 12: the store, the factory and the base creation extras that getViewModel uses.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        this.kind = 12

        this.primary = store
        this.secondary = factory
        this.tertiary = extras
    }

    /**
     * Pay sheet (kind 5): each view is stored twice, once in the generic slots and once under the
     * named fields, so both ways of reaching it return the same object; statusText is set only by
     * this constructor.
     */
    constructor(root: LinearLayout, closeButton: TextView, methodGrid: GridLayout, statusLine: TextView, loadingText: TextView) {
        this.kind = 5

        this.primary = closeButton
        this.secondary = methodGrid
        this.tertiary = statusLine
        payButton = closeButton
        optionGrid = methodGrid
        payload = statusLine
        statusText = statusLine
    }

    /**
     * WebVTT subtitle (kind 7): primary holds an immutable copy of the cues, secondary holds each
     * cue's start and end at indices 2i and 2i+1 in cue order, and tertiary holds the same times
     * sorted for the event-time queries. Every element must be a WebvttCueInfo or the cast below
     * throws.
     */
    constructor(list: ArrayList<*>) {
        this.kind = 7
        // Copying before wrapping means later changes to the caller's list do not alter the cues.
        this.primary = Collections.unmodifiableList(ArrayList(list))
        this.secondary = LongArray(list.size * 2)

        val times = this.secondary as LongArray
        for (index in list.indices) {
            val info = list.get(index) as WebvttCueInfo
            val position = index * 2
            times[position] = info.startTimeUs
            times[position + 1] = info.endTimeUs
        }
        // Example: cues spanning 0 to 5 and 2 to 3 give times [0, 5, 2, 3] and sorted [0, 2, 3,
        // 5]; duplicate times stay duplicated in the sorted copy.
        val sorted = Arrays.copyOf(times, times.size)
        this.tertiary = sorted
        Arrays.sort(sorted)
    }

    /**
     * Kind 24: the delegate depends on the API level: 34 and above get Api34Delegate, 33 gets
     * Api33Delegate, and below 33 primary stays null.
     */
    constructor(callback: MaterialBackHandler, view: View) {
        this.kind = 24
        var delegate: Any? = null
        if (Build.VERSION.SDK_INT >= 34) {
            delegate = Api34Delegate()
        } else if (Build.VERSION.SDK_INT >= 33) {
            delegate = Api33Delegate()
        }

        this.primary = delegate
        this.secondary = callback
        this.tertiary = view
    }

    /**
     * Kind 22: starts with an empty codec set and no controller; startLoudnessControl must run
     * before any codec reaches a controller.
     */
    constructor() {
        this.kind = 22
        this.primary = HashSet<MediaCodec>()
        this.secondary = LoudnessParameterUpdateListener.DEFAULT
    }

    constructor(runnable: Runnable) {
        this.kind = 1

        this.secondary = CopyOnWriteArrayList<Any>()
        this.tertiary = HashMap<Any?, Any?>()

        this.primary = runnable
    }

    /**
     * For every kind but 9, primary holds the name and secondary and tertiary point at the same
     * new ValueNode. toString for kind 2 starts from that node's n link, so the head node's own
     * value is not printed. For kind 9 only a Format is built: an MPEG-TS container carrying the
     * given sample MIME type, both normalized.
     */
    constructor(str: String, kind: Int) {
        this.kind = kind

        if (kind != 9) {
            val node = ValueNode(6, false)
            this.tertiary = node
            this.secondary = node
            this.primary = str
            return
        }

        val builder = FormatBuilder()
        builder.setContainerMimeType(MimeTypes.normalizeMimeType("video/mp2t"))
        builder.setSampleMimeType(MimeTypes.normalizeMimeType(str))
        this.primary = builder.build()
    }

    constructor(context: Context, array: TypedArray) {
        this.kind = 17
        this.primary = context
        this.secondary = array
    }

    /**
     * Kind 13: the context and location manager, plus a new TwilightState in tertiary.
     */
    constructor(context: Context, manager: LocationManager) {
        this.kind = 13

        this.tertiary = TwilightState()

        this.primary = context
        this.secondary = manager
    }

    /**
     * Kind 23: secondary is a single Measure that measure() overwrites on every call, so calls
     * must not overlap; tertiary is the container that solveLinearSystem lays out.
     */
    constructor(container: ConstraintWidgetContainer) {
        this.kind = 23

        this.primary = ArrayList<Any?>()
        this.secondary = Measure()

        this.tertiary = container
    }

    /**
     * Kind 14: tertiary, the user agent, is not set here and stays null until a caller assigns it;
     * createDataSource passes whatever it holds.
     */
    constructor(client: OkHttpClient) {
        this.kind = 14

        this.secondary = client
        this.primary = ValueNode(21)
    }

    /**
     * Emoji processing (kind 3): the repository's input is the root EmojiNode that process walks.
     * Each code-point array in set becomes a string that is run through process once, with
     * processAll true, at most one emoji and an ExclusionCallback. This happens inside the
     * constructor, so the three slots have to be assigned before the loop.
     */
    constructor(repository: Channel, spanFactory: SpanFactory, glyphChecker: GlyphChecker, set: Set<*>) {
        this.kind = 3

        this.primary = spanFactory
        this.secondary = repository
        this.tertiary = glyphChecker

        if (!set.isEmpty()) {
            val it = set.iterator()
            while (it.hasNext()) {
                val codePoints = it.next() as IntArray
                val str = String(codePoints, 0, codePoints.size)
                this.process(str, 0, str.length, 1, true, ExclusionCallback(str, 2))
            }
        }
    }

    /**
     * Kind 19: builds the processor chain from the caller's processors in order, then silence
     * skipping, then Sonic at speed and pitch 1.0. Example: two processors give a chain of four,
     * with silence skipping at index 2 and Sonic at index 3. secondary and tertiary keep direct
     * references to those last two.
     */
    constructor(processors: Array<AudioProcessor>) {
        this.kind = 19
        val silenceSkipping = SilenceSkippingAudioProcessor()
        val sonic = SonicAudioProcessor()
        sonic.setSpeed(1.0f)
        sonic.setPitch(1.0f)
        val notSet = AudioFormat.NOT_SET
        // SonicAudioProcessor's own constructor leaves its formats at notSet and its buffers empty.
        val chain = arrayOfNulls<AudioProcessor>(processors.size + 2)
        this.primary = chain
        System.arraycopy(processors, 0, chain, 0, processors.size)
        this.secondary = silenceSkipping
        this.tertiary = sonic
        chain[processors.size] = silenceSkipping
        chain[processors.size + 1] = sonic
    }

    /**
     * Kind 20: tertiary starts out null and getGroupValues fills it on first use.
     */
    constructor(matcher: Matcher, input: String) {
        this.kind = 20

        this.primary = matcher
        this.secondary = MatchGroups(this)
    }

    /**
     * Kind 18: the handler is created on the current thread's Looper, so this needs a thread that
     * has one. Stream events from the output's AudioTrack are delivered through that handler to
     * the callback, which also keeps a reference to this instance.
     */
    constructor(output: AudioOutput) {
        this.kind = 18

        this.tertiary = output
        val handler = Util.createHandlerForCurrentLooper(null) as Handler
        this.primary = handler
        val callback = StreamEventCallback(this)
        this.secondary = callback
        output.audioTrack.registerStreamEventCallback(HandlerExecutor(1, handler), callback)
    }

    /**
     * Kind 15: primary maps media keys to player keys and starts empty; releasePeriod removes an
     * entry and then looks up that player's load state in the controller.
     */
    constructor(controller: LoadController, playerKey: PlayerKey) {
        this.kind = 15

        this.tertiary = controller
        this.primary = HashMap<Any?, Any?>()
        this.secondary = playerKey
    }

    constructor(host: OverlayHost, view: View, parent: ViewGroup) {
        this.kind = 10

        this.tertiary = host

        this.primary = view
        this.secondary = parent
    }

    /**
     * Line reader (kind 21): queued lines in secondary are returned before anything is read from
     * reader, and tertiary holds the one line that hasNextLine has looked ahead.
     */
    constructor(pending: ArrayDeque<*>, reader: BufferedReader) {
        this.kind = 21

        this.secondary = pending
        this.primary = reader
    }

    /**
     * Kind 16: the context is held through a WeakReference, so this object does not keep it alive.
     * Device-ID changes arrive on a handler created from the player's clock on the player's
     * application looper.
     */
    constructor(player: ExoPlayer, context: Context) {
        this.kind = 16

        this.tertiary = player

        this.primary = WeakReference(context)
        val listener = DeviceIdListener(this)
        this.secondary = listener
        val handler = player.clock.createHandler(player.applicationLooper, null)
        context.registerDeviceIdChangeListener(HandlerExecutor(0, handler), listener)
    }

    @Throws(
        IOException::class,
        URISyntaxException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
        JSONException::class
    )
    /**
     * Kind 4: downloads the entry config synchronously and returns it decrypted, requiring at
     * least minimumVersion. The URI is first checked to be https with no user info or fragment. A
     * declared body length over 65536 bytes is rejected, while -1 (unknown) is allowed. Because
     * the length may be absent, the copy loop also enforces the limit. use closes the response on
     * every path, including failures.
     */
    fun fetchEntryConfig(minimumVersion: Int): RequestConfig {
        val uri = URI("https://storage.example/app/e")
        require(uri.scheme == "https" && uri.rawUserInfo == null && uri.rawFragment == null)
        val requestBuilder = RequestBuilder()
        requestBuilder.url("https://storage.example/app/e")
        requestBuilder.header("Accept", "text/plain, application/octet-stream")
        requestBuilder.header("User-Agent", UserAgentProvider.get())
        requestBuilder.get()
        val request = requestBuilder.build()
        // execute() blocks the calling thread until the response arrives, so this must not run on
        // Android's main thread.
        val response = (this.primary as OkHttpClient).newCall(request).execute()
        return response.use {
            require(response.isSuccessful) { "入口配置请求失败" }
            val body = checkNotNull(response.body) { "入口配置为空" }
            require(body.contentLength() in -1L..65536L) { "入口配置过大" }
            val content = body.source().inputStream().use { input ->
                val output = ByteArrayOutputStream(4096)
                val buffer = ByteArray(4096)
                // Example: a 70000-byte body sent without a length fails on the read that takes
                // the total past 65536, so at most one 4096-byte chunk beyond the limit is ever
                // buffered.
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    require(output.size() <= 65536) { "入口配置过大" }
                }
                output.toByteArray()
            }
            (this.secondary as EndpointConfig).decryptConfig(String(content, Charsets.UTF_8), minimumVersion)
        }
    }

    /**
     * Only kind 2 has a custom form: the name, then the values of the nodes linked from the head,
     * comma-separated inside braces. Null values print as null. An array value is wrapped in a
     * one-element array for Arrays.deepToString and the outer brackets are cut off, so it prints
     * its contents instead of an identity hash. Example: name Foo with values 1 and an IntArray of
     * 2 and 3 gives Foo{1, [2, 3]}.
     */
    override fun toString(): String {
        when (this.kind) {
            2 -> {
                val sb = StringBuilder(32)
                sb.append(this.primary as String?)
                sb.append('{')
                var separator = ""
                var node = (this.secondary as ValueNode).n as ValueNode?
                while (node != null) {
                    val value = node.m
                    sb.append(separator)

                    if (value != null && value.javaClass.isArray) {
                        val deepToString = Arrays.deepToString(arrayOf(value))
                        sb.append(deepToString, 1, deepToString.length - 1)
                    } else {
                        sb.append(value)
                    }

                    node = node.n as ValueNode?
                    separator = ", "
                }
                return sb.append('}').toString()
            }

            else -> return super.toString()
        }
    }

    /**
     * Kind 17: returns the TypedArray to the framework; none of the getters may be called on this
     * instance afterward.
     */
    fun recycle() {
        (this.secondary as TypedArray).recycle()
    }

    /**
     * Kind 0: returns the buffer created in the constructor, the same object on every call; sink()
     * below works the same way.
     */
    override fun source(): BufferedSource {
        return this.secondary as BufferedSource
    }

    override fun sink(): BufferedSink {
        return this.tertiary as BufferedSink
    }

    fun release() {
        val player = this.tertiary as ExoPlayer
        // ExoPlayerImpl.release() detaches listeners and locks, releases the internal player and logs
        // the release line itself; its internals are package-private in media3.
        player.release()
    }

    /**
     * Kind 9, after init: writes each section as one sample that spans all of its remaining bytes,
     * stamped with the adjuster's time. Nothing is written while the time or the offset is still
     * unset. When the offset differs from the Format's subsample offset, an updated Format is
     * built, stored in primary and sent to the track before the sample, so each change is
     * announced once.
     */
    override fun consume(data: ParsableByteArray) {
        val adjuster = this.secondary as TimestampAdjuster
        val timeUs: Long = synchronized(adjuster) {
            // The unadjusted time is private in media3: the public adjusted time less the offset.
            val lastUnadjusted = adjuster.lastAdjustedTimestampUs - adjuster.timestampOffsetUs
            if (lastUnadjusted != C.TIME_UNSET) {
                lastUnadjusted + adjuster.timestampOffsetUs
            } else {
                synchronized(adjuster) {
                    val first = adjuster.firstSampleTimestampUs
                    // Long.MAX_VALUE and Long.MAX_VALUE - 1 are both treated as having no
                    // first-sample time yet.
                    if (first == Long.MAX_VALUE || first == Long.MAX_VALUE - 1) C.TIME_UNSET else first
                }
            }
        }
        val offsetUs: Long = synchronized(adjuster) {
            adjuster.timestampOffsetUs
        }

        if (timeUs == C.TIME_UNSET || offsetUs == C.TIME_UNSET) {
            return
        }
        val format = this.primary as Format
        if (offsetUs != format.subsampleOffsetUs) {
            val builder = format.buildUpon()
            builder.setSubsampleOffsetUs(offsetUs)
            val updated = builder.build()
            this.primary = updated
            (this.tertiary as TrackOutput).format(updated)
        }
        // The size is read before sampleData consumes the data; afterwards bytesLeft would be 0.
        val size: Int = data.bytesLeft()

        val track = this.tertiary as TrackOutput
        track.sampleData(data, size, 0)
        // Flag 1 is C.BUFFER_FLAG_KEY_FRAME, so every section is marked as a key frame.
        track.sampleMetadata(timeUs, 1, size, 0, null)
    }

    /**
     * Kind 15: drops the key's mapping and decrements the pending count of that player's load
     * state while holding the state's own lock. A player with no state entry is ignored.
     */
    fun releasePeriod(key: MediaKey) {
        val playerKey = (this.primary as HashMap<Any?, Any?>).remove(key) as PlayerKey
        val state = (this.tertiary as LoadController).states.get(playerKey) as LoadState?
        if (state != null) {
            synchronized(state) {
                state.pendingCount--
            }
        }
    }

    /**
     * Kind 7: collects the cues whose range from start (inclusive) to end (exclusive) contains
     * timeUs, in cue order. Cues with a line position are added as they are. Cues whose line
     * equals the marker compared below are added after them, sorted by start time and given lines
     * -1, -2 and so on. Example: two such cues starting at 5 and 2, both active at 6, get line -1
     * for the one starting at 2 and line -2 for the one at 5.
     */
    override fun getCues(timeUs: Long): List<Cue> {
        val cues = ArrayList<Cue>()
        val unpositioned = ArrayList<WebvttCueInfo>()
        var sortedIndex = 0
        var index = 0

        while (true) {
            val infos = this.primary as List<WebvttCueInfo>
            if (index >= infos.size) {
                break
            }
            val position = index * 2
            val times = this.secondary as LongArray
            if (times[position] <= timeUs && timeUs < times[position + 1]) {
                val info = infos[index]
                val cue = info.cue
                if (cue.line == -3.4028235E38f) {
                    unpositioned.add(info)
                } else {
                    cues.add(cue)
                }
            }
            index++
        }
        // Collections.sort is stable, so unpositioned cues with equal start times keep their cue
        // order.
        Collections.sort(unpositioned) { a, b -> java.lang.Long.compare(a.startTimeUs, b.startTimeUs) }
        // Cues without a line position are stacked by their sorted order.
        while (sortedIndex < unpositioned.size) {
            val builder = unpositioned[sortedIndex].cue.buildUpon()
            builder.setLine((-1 - sortedIndex).toFloat(), 1)
            cues.add(builder.build())
            sortedIndex++
        }
        return cues
    }

    /**
     * Start and end times are counted separately, so n cues give 2n events, duplicates included.
     */
    override fun getEventTimeCount(): Int {
        return (this.tertiary as LongArray).size
    }

    /**
     * Returns the index of the first sorted time strictly greater than timeUs, or -1 when there is
     * none. Example: with sorted times [0, 2, 3, 5], timeUs 2 gives 2 (the time 3), and timeUs 5
     * gives -1.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        val sorted = this.tertiary as LongArray
        val index: Int = Util.binarySearchCeil(sorted, timeUs, false, false)
        return if (index >= sorted.size) -1 else index
    }

    /**
     * An index outside 0 until getEventTimeCount() throws IllegalArgumentException.
     */
    override fun getEventTime(index: Int): Long {
        Assertions.checkArgument(index >= 0)
        val sorted = this.tertiary as LongArray
        Assertions.checkArgument(index < sorted.size)
        return sorted[index]
    }

    /**
     * Kind 14: creates a new OkHttp data source on each call, with the user agent from tertiary
     * and default request headers read from primary at call time, so later header changes affect
     * only sources created afterward.
     */
    override fun createDataSource(): DataSource {
        return OkHttpDataSource.Factory(
            this.secondary as OkHttpClient,
        ).setUserAgent(
            this.tertiary as String?,
        ).setDefaultRequestProperties(
            (this.primary as ValueNode).getSnapshot() as Map<String, String>
        ).createDataSource()
    }

    /**
     * Kind 9: must run before consume. It stores the adjuster, calls generateNewId before reading
     * trackId because trackId returns the id it produced, opens the track and announces the Format
     * from primary on it.
     */
    override fun init(adjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {
        this.secondary = adjuster
        idGenerator.generateNewId()
        val track = output.track(idGenerator.trackId, 5)
        this.tertiary = track
        track.format(this.primary as Format)
    }

    /**
     * Kind 21: returns the line that hasNextLine looked ahead and clears the slot so the next call
     * moves on; throws NoSuchElementException once the queue and the reader are both exhausted.
     */
    @Throws(IOException::class)
    fun nextLine(): String {
        if (!this.hasNextLine()) {
            throw NoSuchElementException()
        } else {
            val line: String = this.tertiary as String
            this.tertiary = null
            return line
        }
    }

    /**
     * Fills the look-ahead slot once and keeps it until nextLine consumes it, so repeated calls do
     * not skip lines. Queued lines are returned as they are, while lines from the reader are
     * trimmed and blank ones skipped. Example: reader lines "  a ", "" and "b" yield "a" and then
     * "b". At end of input the slot is left null and false is returned.
     */
    @Throws(IOException::class)
    fun hasNextLine(): Boolean {
        if ((this.tertiary as String?) == null) {
            if (!(this.secondary as ArrayDeque<String>).isEmpty()) {
                val pending: String = (this.secondary as ArrayDeque<String>).poll()
                this.tertiary = pending
                return true
            }
            while (true) {
                val line: String? = (this.primary as BufferedReader).readLine()
                this.tertiary = line
                if (line == null) {
                    break
                }

                val trimmedString: String = line.trim()
                this.tertiary = trimmedString
                if (!trimmedString.isEmpty()) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Kind 23: fills the shared Measure from the widget's behaviours and current size, lets the
     * measurer compute, copies the measured size and baseline back, and returns whether the
     * measurer asked for a solver pass. A match-constraint side with a positive dimension ratio
     * and a resolved default of 4 is passed as FIXED.
     */
    fun measure(measurer: Measurer, widget: ConstraintWidget, strategy: Boolean): Boolean {
        val behaviors = widget.mListDimensionBehaviors
        val measure = this.secondary as Measure
        measure.horizontalBehavior = behaviors[0]
        measure.verticalBehavior = behaviors[1]
        measure.horizontalDimension = widget.getWidth()
        measure.verticalDimension = widget.getHeight()
        measure.measuredNeedsSolverPass = false
        measure.useCurrentDimensions = strategy
        val horizontalMatch: Boolean = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatch: Boolean = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val horizontalRatio: Boolean = horizontalMatch && widget.dimensionRatio > 0.0f
        val verticalRatio: Boolean = verticalMatch && widget.dimensionRatio > 0.0f
        val matchConstraintDefaults = widget.mResolvedMatchConstraintDefault

        if (horizontalRatio && matchConstraintDefaults[0] == 4)
            measure.horizontalBehavior = DimensionBehaviour.FIXED

        if (verticalRatio && matchConstraintDefaults[1] == 4)
            measure.verticalBehavior = DimensionBehaviour.FIXED

        measurer.measure(widget, measure)
        widget.setWidth(measure.measuredWidth)
        widget.setHeight(measure.measuredHeight)
        widget.hasBaseline = measure.measuredHasBaseline
        widget.baselineDistance = measure.measuredBaseline
        // hasBaseline is overwritten from the distance, so a measured baseline of 0 or less counts
        // as no baseline, whatever measuredHasBaseline said.
        widget.hasBaseline = widget.baselineDistance > 0
        // Reset so the next call that reuses the shared Measure does not carry this flag over.
        measure.useCurrentDimensions = false
        return measure.measuredNeedsSolverPass
    }

    /**
     * A resource reference is resolved through AppCompatResources first. The TypedArray's own value is
     * used when there is no resource id or the lookup gives null.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val typedArray = this.secondary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val context = this.primary as Context
                val colorStateList =
                    AppCompatResources.getColorStateList(context, resourceId) as ColorStateList?
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return typedArray.getColorStateList(index)
    }

    /**
     * Kind 17: a resource reference goes through AppCompatResources, and that result is returned
     * even when it is null; only attributes without a resource id fall back to the TypedArray.
     */
    fun getDrawable(index: Int): Drawable? {
        val typedArray = this.secondary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val context = this.primary as Context
                return AppCompatResources.getDrawable(context, resourceId)
            }
        }
        return typedArray.getDrawable(index)
    }

    /**
     * Unlike getDrawable, this returns null for inline values and unset attributes and never asks
     * the TypedArray; the lookup goes through the shared AppCompatDrawableManager while holding
     * its lock.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        val typedArray = this.secondary as TypedArray
        return if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = AppCompatDrawableManager.get()
                val context = this.primary as Context
                synchronized(manager) {
                    manager.getDrawable(context, resourceId)
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Kind 17: returns null when the attribute has no resource id or the context is restricted;
     * otherwise it loads the font through ResourcesCompat, reusing one TypedValue kept in tertiary
     * across calls.
     */
    fun getFont(index: Int, style: Int, callback: FontCallback?): Typeface? {
        val resourceId =
            (this.secondary as TypedArray).getResourceId(index, 0)
        if (resourceId == 0) {
            return null
        } else {
            var typedValue = this.tertiary
            if (typedValue == null) {
                typedValue = TypedValue()
            }
            this.tertiary = typedValue
            val context = this.primary as Context
            if (context.isRestricted()) {
                return null
            } else {
                return ResourcesCompat.getFont(
                    context,
                    resourceId,
                    typedValue as TypedValue,
                    style,
                    callback,
                )
            }
        }
    }

    /**
     * Kind 20: creates the GroupValues object on the first call and returns that same object
     * afterward.
     */
    fun getGroupValues(): List<*> {
        if (this.tertiary == null) {
            this.tertiary = GroupValues(this)
        }
        return this.tertiary as GroupValues
    }

    /**
     * Kind 12: a stored model that is an instance of the class is returned, after an
     * OnRequeryFactory has been shown it. Otherwise a new model is created with a copy of the
     * stored extras plus the key, put under key and returned. A stored model of another class is
     * replaced, and ViewModelStore.put clears the model it replaces.
     */
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        val store = this.primary as ViewModelStore
        val viewModel = store.get(key)
        val factory = this.secondary as ViewModelProvider.Factory
        if (modelClass.isInstance(viewModel)) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            return viewModel as T
        }
        val extras = MutableCreationExtras(this.tertiary as CreationExtras)
        extras[ViewModelProvider.VIEW_MODEL_KEY] = key
        val created: T = try {
            factory.create(modelClass.java, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, extras)
            } catch (e2: AbstractMethodError) {
                // The last fallback calls the one-argument create, for factories that do not
                // implement the overload taking extras.
                factory.create(modelClass.java)
            }
        }
        store.put(key, created)
        return created
    }

    /**
     * Kind 3: the glyph check runs only while the metadata's cached state is 0, and its answer is
     * stored back on the metadata, so later calls read the cache without touching the paint. The
     * result is true only when the cached state is 2. The text is copied into GlyphChecker's
     * shared StringBuilder, which is cleared before each use.
     */
    fun hasGlyph(sequence: CharSequence, seqStart: Int, seqEnd: Int, metadata: TypefaceEmojiRasterizer): Boolean {
        var result: Boolean = true

        if (metadata.hasGlyph == 0) {
            val checker = this.tertiary as GlyphChecker
            val builderHolder = GlyphChecker.stringBuilder
            if (builderHolder.get() == null) {
                builderHolder.set(StringBuilder())
            }
            val sb = builderHolder.get() as StringBuilder

            sb.setLength(0)

            for (i in seqStart until seqEnd) {
                sb.append(sequence[i])
            }
            val found = checker.paint.hasGlyph(sb.toString())

            if (found) {
                metadata.setHasGlyph(true)
            } else {
                metadata.setHasGlyph(false)
            }
        }
        if (metadata.hasGlyph != 2) {
            result = false
        }

        return result
    }

    /**
     * Kind 3: walks the code points from seqStart to seqEnd through the emoji trie rooted at
     * secondary's input, reporting each emoji it recognises to callback. It stops when
     * maxEmojiCount is reached or the callback returns false, then returns callback.getResult().
     * Unless processAll is set, emojis that hasGlyph reports as drawable are skipped. A failed
     * match restarts one code point after where it began, so no starting position is skipped.
     */
    fun process(
        sequence: CharSequence,
        seqStart: Int,
        seqEnd: Int,
        maxEmojiCount: Int,
        processAll: Boolean,
        callback: ProcessCallback
    ): Any? {
        val machine = ProcessorStateMachine((this.secondary as Channel).input as EmojiNode)
        var index = seqStart
        var codePoint: Int = Character.codePointAt(sequence, index)
        var keepGoing = true
        var numItems = 0

        loop@ while (true) {
            val segmentStart = index
            while (index < seqEnd && numItems < maxEmojiCount && keepGoing) {
                val children = machine.currentNode.children
                val node: EmojiNode? = if (children == null) null else children.get(codePoint) as EmojiNode?
                // 1: no emoji here, 2: keep reading, 3: an emoji ends before this code point
                val action: Int
                if (machine.state != 2) {
                    if (node == null) {
                        machine.reset()
                        action = 1
                    } else {
                        machine.state = 2
                        machine.currentNode = node
                        machine.currentDepth = 1
                        action = 2
                    }
                } else if (node != null) {
                    machine.currentNode = node
                    machine.currentDepth++
                    action = 2
                } else if (codePoint == 65038) {
                    machine.reset()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = machine.currentNode
                    if (current.data != null) {
                        if (machine.currentDepth == 1) {
                            if (!machine.isEmojiStyle()) {
                                machine.reset()
                                action = 1
                            } else {
                                machine.flushNode = machine.currentNode
                                machine.reset()
                                action = 3
                            }
                        } else {
                            machine.flushNode = current
                            machine.reset()
                            action = 3
                        }
                    } else {
                        machine.reset()
                        action = 1
                    }
                } else {
                    action = 2
                }

                machine.lastCodePoint = codePoint

                // Action 1 rewinds to one code point after segmentStart. Example: a failed match
                // that began at index 4 resumes at 5, or at 6 when index 4 starts a surrogate
                // pair.
                if (action == 1) {
                    index = Character.charCount(Character.codePointAt(sequence, segmentStart)) + segmentStart
                    if (index < seqEnd) {
                        codePoint = Character.codePointAt(sequence, index)
                    }
                    continue@loop
                }
                // Action 2 moves past the current code point and stays in the inner loop, keeping
                // the same segmentStart.
                if (action == 2) {
                    index += Character.charCount(codePoint)
                    if (index < seqEnd) {
                        codePoint = Character.codePointAt(sequence, index)
                    }
                    continue
                }
                // Action 3: the emoji ended before codePoint, which is not consumed, so the next
                // segment starts at it.
                if (!processAll && hasGlyph(sequence, segmentStart, index, machine.flushNode.data)) {
                    continue@loop
                }
                keepGoing = callback.handleEmoji(sequence, segmentStart, index, machine.flushNode.data)
                numItems++
                continue@loop
            }

            // Once the scan ends, a match still open at seqEnd is reported if it sits on a node
            // with data, is longer than one code point or is emoji-style, is within the count and
            // callback limits, and is not skipped by hasGlyph.
            if (machine.state == 2 && machine.currentNode.data != null
                && (machine.currentDepth > 1 || machine.isEmojiStyle()) && numItems < maxEmojiCount && keepGoing
                && (processAll || !hasGlyph(sequence, segmentStart, index, machine.currentNode.data))
            ) {
                callback.handleEmoji(sequence, segmentStart, index, machine.currentNode.data)
            }
            return callback.getResult()
        }
    }

    companion object {
        private val VERIFIED_ENDPOINTS_FILE = "verified-endpoints.json"

        @JvmField
        var cachedInstance: ActivityState? = null

        /**
         * Handles a delete key pressed without modifiers and with a collapsed cursor. If the
         * cursor touches an emoji span on the side being deleted, or sits inside one, the span's
         * whole text is removed and true is returned so the key is consumed. Example: for a span
         * over 3 to 5, backspace at 5 deletes 3 to 5, and forward delete needs the cursor at 3. A
         * selection or any modifier returns false and leaves default handling.
         */
        @JvmStatic
        fun deleteEmojiSpan(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }
            val iStart = Selection.getSelectionStart(editable)
            val iEnd = Selection.getSelectionEnd(editable)
            if (iStart != -1 && iEnd != -1 && iStart == iEnd) {
                val spanArray: Array<EmojiSpan>? =
                    editable.getSpans(iStart, iEnd, EmojiSpan::class.java)
                if (spanArray != null && spanArray.size > 0) {
                    for (span in spanArray) {
                        val spanStart = editable.getSpanStart(span)
                        val spanEnd = editable.getSpanEnd(span)
                        if (forwardDelete && spanStart == iStart || !forwardDelete && spanEnd == iStart
                            || iStart > spanStart && iStart < spanEnd
                        ) {
                            editable.delete(spanStart, spanEnd)
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Wraps the styled attributes in a kind-17 instance, with 0 as the default style resource;
         * the caller must call recycle() when done.
         */
        @JvmStatic
        fun obtainStyledAttributes(context: Context, set: AttributeSet?, arr: IntArray, defStyleAttr: Int): ActivityState {
            val typedArray: TypedArray = context.obtainStyledAttributes(set, arr, defStyleAttr, 0)

            return ActivityState(context, typedArray)
        }

        @JvmStatic
        @Throws(URISyntaxException::class)
        fun entryBaseUrl(): String {
            val uri = URI("https://service.example")
            require(uri.scheme == "https")
            val hostString = uri.host
            require(hostString != null)
            require(!hostString.isBlank())
            require(uri.rawUserInfo == null)
            return "https://" + uri.host.lowercase()
        }
    }
}
