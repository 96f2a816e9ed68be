/*
 * Keeps one bound connection to a proxy core service and mirrors its status in a StateFlow.
 * startCore reuses a live binder or binds the service on the main thread, passes the encoded
 * lease, then polls readState every 50 ms until the core runs or fails. stopCore polls the same
 * way until the core reports STOPPED or ERROR. The shared mutex lets only one start or stop run at
 * a time. onConnectionLost, close and unlinkBinder clear the connection fields and reset the
 * published status.
 */
package proxy.connect

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import app.bootstrap.LeaseCodec
import app.bootstrap.ProxyLease
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.delay
import org.vellevia.ds.proxy.ProxyCoreService
import java.io.Closeable
import kotlin.coroutines.resumeWithException

/**
 * 应用级代理核心连接管理器。
 *
 * 负责 AIDL 服务绑定、Binder 死亡监听、lease 传递以及核心状态监听。
 */
class ProxyConnection(
    context: Context
) : Closeable {
    /**
     * Holds the application context, so binding and unbinding do not depend on the caller's
     * context.
     */
    @JvmField
    val context = context.applicationContext
    /**
     * Only startCore and stopCore take this lock; close, isAlive and onConnectionLost run without
     * it.
     */
    val mutex = Mutex()
    @JvmField
    val stateFlow = MutableStateFlow(
        ProxyCoreStatus(ProxyState.STOPPED)
    )

    // 对外暴露只读的核心状态。
    val state: StateFlow<ProxyCoreStatus> = stateFlow.asStateFlow()

    /**
     * startCore reuses this only while its binder is alive, and null means there is no core to
     * stop or query.
     */
    @JvmField
    @Volatile
    var connectedCore: ProxyCore? = null

    @JvmField
    @Volatile
    var serviceConnection: ProxyServiceConnection? = null

    @JvmField
    @Volatile
    var binder: IBinder? = null

    @JvmField
    @Volatile
    var deathListener: BinderDeathHandler? = null

    /**
     * A report with no binder is ignored while a binder is still linked, and a report naming a
     * binder other than the current one is stale and ignored, so an old death cannot clear a newer
     * connection.
     */
    @Synchronized
    fun onConnectionLost(deadBinder: IBinder?, errorCode: String) {
        val current = binder
        if (deadBinder == null && current != null) { return }
        if (deadBinder != null && current !== deadBinder) { return }
        connectedCore = null
        unlinkBinder()
        stateFlow.value =
            ProxyCoreStatus(
                state = ProxyState.ERROR,
                errorCode = errorCode
            )
    }

    /**
     * The field is cleared before stopping, so isAlive and stopCore see no core during teardown.
     * Failures from stop and unbind are ignored, and the status becomes STOPPED whatever happens.
     */
    override fun close() {
        val core = connectedCore
        connectedCore = null
        unlinkBinder()
        runCatching { core?.stop() }
        val connection = serviceConnection
        serviceConnection = null
        if (connection != null) {
            runCatching {
                context.unbindService(connection)
            }
        }
        stateFlow.value =
            ProxyCoreStatus(ProxyState.STOPPED)
    }

    suspend fun startCore(
        lease: ProxyLease,
        timeoutMs: Long
    ): ProxyCoreStatus = mutex.withLock { 
        // Accepts one to sixty seconds and rejects values outside that range before any binding
        // starts.
        require(timeoutMs in 1000..60000) { "线路启动超时无效" }
        LeaseCodec.validate(lease)
        // The liveness check runs twice, once before the thread switch and once after it, because
        // the connection may change while switching.
        val core = connectedCore
                ?.takeIf { it.asBinder().isBinderAlive }
                ?: withContext(Dispatchers.Main.immediate) {
                    // 切到主线程后再确认一次已有连接。
                    connectedCore
                        ?.takeIf { it.asBinder().isBinderAlive }
                        ?: suspendCancellableCoroutine { continuation ->
                                serviceConnection?.let { previous ->
                            serviceConnection = null
                            // A connection left by an earlier attempt is dropped and unbound
                            // first, and unbind failures are ignored so the new bind still goes
                            // ahead.
                            runCatching {
                                context.unbindService(previous)
                            }
                        }
                                val intent = Intent(
                            context,
                            ProxyCoreService::class.java
                        )
                        val connection = ProxyServiceConnection(
                                    continuation,
                            this@ProxyConnection
                                )
                        // The field is set before binding, so close can unbind this connection
                        // while the bind is still pending.
                        serviceConnection = connection
                        try {
                            context.startForegroundService(intent)
                                    val started = context.bindService(
                                intent,
                                connection,
                                Context.BIND_AUTO_CREATE
                                    )
                                    // A false result means nothing was bound, so the field is
                                    // cleared and the waiting caller gets an error.
                                    if (!started) {
                                        serviceConnection = null
                                        continuation.resumeWithException(
                                    ProxyStateException("线路服务绑定失败")
                                        )
                                    }
                        } catch (error: Exception) {
                            serviceConnection = null
                                    continuation.resumeWithException(
                                ProxyStateException(
                                    "无法启动线路服务",
                                    error
                                )
                                    )
                        }
                                continuation.invokeOnCancellation(
                            ServiceUnbinder(
                                    this@ProxyConnection,
                                    connection,
                                    this@withContext
                                )
                                )
                    }
                }
        // A dead remote process during start is reported as a ProxyStateException.
        try {
            core.start(LeaseCodec.encode(lease))
        } catch (error: RemoteException) {
            throw ProxyStateException("线路进程不可用", error)
        }
        return try {
            // With timeoutMs 5000 and a 50 ms pause, the loop reads the state about a hundred
            // times before the timeout fires.
            withTimeout(timeoutMs) { 
                while (true) {
                    val status = readState(core)
                    when (status.state) {
                        // STOPPING and STARTING both keep polling, as a core may pass through them
                        // on its way to RUNNING.
                        ProxyState.STOPPING -> Unit
                        ProxyState.STOPPED -> {
                                    throw ProxyStateException("线路核心提前停止")
                        }
                        ProxyState.RUNNING -> {
                                    // Only RUNNING publishes to stateFlow; the failure paths in
                                    // this loop leave the status as it was.
                                    stateFlow.value = status
                                    return@withTimeout status
                        }
                        ProxyState.STARTING -> {}
                        ProxyState.ERROR -> {
                                    throw ProxyStateException("线路核心启动失败")
                        }
                    }
                    delay(50)
                }
                // The loop only exits by return or throw, and this line only gives the lambda a
                // result type.
                @Suppress("UNREACHABLE_CODE")
                error("不可达")
            }
        } catch (error: TimeoutCancellationException) {
            // On timeout the core is asked to stop, ignoring errors, and the caller gets an error
            // with the timeout as its cause.
            runCatching { core.stop() }
            throw ProxyStateException("线路核心启动超时", error)
        }
    }

    suspend fun stopCore(timeoutMs: Long): ProxyCoreStatus =
        mutex.withLock {
        // Accepts half a second to thirty seconds.
        require(timeoutMs in 500..30000) { "线路停止超时无效" }
        // With no core the result is STOPPED, which the also block still publishes.
        val core = connectedCore ?: return@withLock ProxyCoreStatus(ProxyState.STOPPED)
        runCatching { core.stop() }
        // elapsedRealtime is monotonic, so wall-clock changes do not shorten or stretch the wait.
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        while (SystemClock.elapsedRealtime() < deadline) {
            // A failed read, such as a dead binder, counts as stopped rather than as an error.
            val status = runCatching { readState(core) }.getOrElse {
                return@withLock ProxyCoreStatus(ProxyState.STOPPED)
            }
            if (status.state == ProxyState.STOPPED || status.state == ProxyState.ERROR) { return@withLock status }
            delay(50)
        }
        // Throwing here skips the also block, so stateFlow keeps its previous value.
        throw ProxyStateException("线路核心停止超时")
    }.also { stateFlow.value = it }

    // True while the service still reports RUNNING on this port through the connected binder.
    fun isAlive(port: Int): Boolean {
        val core = connectedCore ?: return false
        // Any read failure gives false, as does a core reporting RUNNING on another port.
        return runCatching { readState(core) }.getOrNull() == ProxyCoreStatus(ProxyState.RUNNING, port)
    }

    /**
     * Both fields are cleared before unlinking, and this shares its monitor with onConnectionLost,
     * so those two cannot interleave.
     */
    @Synchronized
    fun unlinkBinder() {
        val currentBinder = binder
        val listener = deathListener
        binder = null
        deathListener = null
        // Unlinking needs both the binder and the listener, and a failed unlink is ignored.
        if (currentBinder != null && listener != null) {
            runCatching {
                currentBinder.unlinkToDeath(listener, 0)
            }
        }
    }

    companion object {
        fun readState(core: ProxyCore): ProxyCoreStatus {
            // A null state becomes an empty string, which matches no case below and ends as
            // INVALID_SERVICE_STATE.
            val rawState = core.getState().orEmpty()
            return when {
                rawState == "STOPPED" -> ProxyCoreStatus(ProxyState.STOPPED)
                rawState == "STARTING" -> {
                    ProxyCoreStatus(ProxyState.STARTING)
                }
                rawState == "STOPPING" -> {
                    ProxyCoreStatus(ProxyState.STOPPING)
                }
                rawState == "RUNNING" -> {
                    val port = core.getHttpPort()
                    // Only ports 1 to 65535 count as running, so a reported port of 0 or 70000
                    // becomes ERROR with INVALID_LOCAL_PORT.
                    if (port in 1..<65_536) {
                        ProxyCoreStatus(
                                    ProxyState.RUNNING,
                            httpPort = port
                        )
                    } else {
                        ProxyCoreStatus(
                            ProxyState.ERROR,
                                    errorCode = "INVALID_LOCAL_PORT"
                                )
                    }
                }
                // The code after the prefix is kept, capped at 64 characters, so
                // "ERROR:BIND_FAILED" gives errorCode BIND_FAILED.
                rawState.startsWith("ERROR:") -> {
                    ProxyCoreStatus(
                                    ProxyState.ERROR,
                                    errorCode = rawState.substringAfter("ERROR:")
                                .take(64)
                                )
                }
                else -> {
                    ProxyCoreStatus(
                                    ProxyState.ERROR,
                                    errorCode = "INVALID_SERVICE_STATE"
                                )
                }
            }
        }
    }
}
