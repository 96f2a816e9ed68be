/*
 * Builds and keeps one runtime session for API and download traffic, either through a local proxy
 * core started from a standalone lease or directly over a bound physical network. connect drives
 * the path: resolvePhysicalBootstrap tries each physical network, loading the entry config and
 * calling registerInstall; then the proxy is started and health-checked, with connectDirect as the
 * fallback. The chosen RuntimeState is published in activeSession, health in stateFlow, and each
 * new session launches a device activation job in scope whose progress lands in
 * activationStateFlow. refresh reuses or rebuilds the session under mutex, and close cancels the
 * scope and releases the last session's clients.
 */
package app.bootstrap2

import shared.MergedHolder as ActivationKeyStore
import android.content.Context
import android.net.Network
import android.os.SystemClock
import android.provider.Settings
import app.bootstrap.ApiClient
import app.bootstrap.ClientInfo
import app.bootstrap.DsApiException
import app.bootstrap.InstallationCredentialException
import app.bootstrap.InstallationCredentialStore
import app.bootstrap.LocalProxy
import app.bootstrap.NetworkSelector
import app.bootstrap.ProxyHealthChecker
import app.bootstrap.RoutingMode
import app.endpoints.RequestConfig
import app.json.ActivityState
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import errors.ExceptionFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import proxy.connect.ProxyConnection
import proxy.connect.ProxyState
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class ConnectionManager(context: Context) : Closeable {
    /**
     * Deadline on the elapsedRealtime clock; while now is before it, connect asks for no
     * standalone lease and so skips the proxy. Both proxy failure paths push it at least 180
     * seconds ahead, and maxOf keeps any later deadline already set.
     */
    @Volatile var cooldownUntil: Long = 0L
    /**
     * Each newly installed session cancels the job held here before launching a fresh activation,
     * and close drops the reference after cancelling the scope.
     */
    @Volatile var activationJob: Job? = null
    @JvmField
    @Volatile var activeRoute: RecoveryContext? = null
    @JvmField
    @Volatile var closed = false
    /**
     * Holds the lease probe URL while a proxied session is current; direct sessions and close
     * reset it to null.
     */
    @Volatile var proxyProbeUrl: String? = null
    @Volatile var pendingTime: Long = 0L
    /** The ad hash the last connect was given, which a refresh connects with again. */
    @Volatile var adHash: String = ""
    val appContext: Context = context.applicationContext
    @JvmField
    val credentialStore = InstallationCredentialStore(appContext)
    val proxyConnection = ProxyConnection(appContext)
    /**
     * Only refresh takes this lock, around its check-then-reconnect, so two concurrent refreshes
     * cannot both rebuild the session; connect itself does not lock.
     */
    val mutex = Mutex()
    @JvmField
    val activeSession = AtomicReference<RuntimeState>()
    /** [activeSession] under the name the foreground loop reads. */
    val state get() = activeSession
    /** The app's settings (ObserveTask redraws on each change). */
    val settingsStore = app.settings.SettingsStore()
    // A background activation that fails for good is published, not left to crash the process.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, error ->
        if (activationStateFlow.value.phase != ActivationPhase.UNAVAILABLE) {
            // Only the first failure after a phase other than UNAVAILABLE is published, with the
            // exception's simple class name cut to 64 characters; this handler receives uncaught
            // failures from coroutines in scope, such as a runDeviceActivation that throws.
            activationStateFlow.value = DeviceActivationStatus(ActivationPhase.UNAVAILABLE, 0L, null, error.javaClass.simpleName.take(64), 6)
        }
    })
    @JvmField
    val stateFlow = MutableStateFlow(RuntimeHealth(ConnectionState.DISCONNECTED, 0, null, 6))
    /**
     * Starts IDLE; runDeviceActivation forwards every status reported by activateDevice into it.
     */
    val activationStateFlow = MutableStateFlow(DeviceActivationStatus(ActivationPhase.IDLE, 0L, null, null, 14))
    val activationSnapshot: () -> DeviceActivationStatus = activationStateFlow::value
    val activationKeys = ActivationKeyStore(9)

    init {
        // Whenever the proxy leaves RUNNING while the current session is proxied, health drops to
        // UNAVAILABLE; direct sessions ignore proxy states, and the session itself stays in place
        // for isSessionUsable to judge on the next refresh.
        scope.launch {
            proxyConnection.state.collect { status ->
                if (status.state != ProxyState.RUNNING && activeSession.get()?.proxied == true) {
                    stateFlow.value = RuntimeHealth(ConnectionState.UNAVAILABLE, 0, null, 6)
                }
            }
        }
    }

    @Volatile var routingMode: RoutingMode = RoutingMode.AUTO
    /**
     * A 90-second window with a limit of 3; connect clears its entries each time it installs a
     * proxied session.
     */
    val rateLimitWindow = RateLimitWindow().apply {
        windowMillis = 90000L
        limit = 3
        entries = ArrayDeque()
    }

    /**
     * The closed flag and CLOSED state come first, then cancelling the scope stops the activation
     * job and the proxy-state watcher before references are cleared.
     */
    override fun close() {
        closed = true
        stateFlow.value = RuntimeHealth(ConnectionState.CLOSED, 0, null, 6)
        scope.cancel()
        activationJob = null
        val session = activeSession.getAndSet(null)
        proxyProbeUrl = null
        activeRoute = null
        // The local proxy core is stopped and its service unbound.
        proxyConnection.close()
        // Release the old session's clients on a background daemon thread.
        val thread = Thread {
            if (session != null) {
                shutdownClient(session.mediaClient)
                shutdownClient(session.transportClient)
            }
        }
        thread.isDaemon = true
        thread.name = "ds-runtime-close"
        thread.start()
    }

    /**
     * Tries each API base in order, registering only when no credential is stored. Without proxy
     * or standalone permission it returns the base with no lease. Non-retryable DsApiExceptions
     * below 500 abort at once; other API errors and IOExceptions move to the next base, and when
     * all bases fail an IOException is thrown with the last error as cause.
     */
    fun registerInstall(
        requestConfig: RequestConfig,
        client: OkHttpClient,
        deviceId: String,
        adHash: String,
        trustedProbeHosts: LinkedHashSet<String>,
        allowStandalone: Boolean,
        onStep: (String) -> Unit,
    ): BootstrapResult {
        var lastError: Throwable? = null
        for (baseUrl in requestConfig.apiBases) {
            val apiClient = ApiClient(baseUrl, client, credentialStore, appContext, trustedProbeHosts)
            try {
                onStep("正在注册唯一安装")
                val existing = credentialStore.load()
                if (existing == null) {
                    apiClient.register(deviceId, ClientInfo.clientVersion(), adHash)
                }
                // The base answered, so it is returned with a null lease and the caller connects
                // directly.
                if (!requestConfig.proxyEnabled || !allowStandalone) return BootstrapResult(baseUrl, null)
                onStep("正在获取独立线路")
                val standalone = try {
                    try {
                        apiClient.fetchStandaloneLease()
                    } catch (error: DsApiException) {
                        if (error.code != 401) throw error
                        // The stored credential was rejected: drop it and register again.
                        synchronized(credentialStore) {
                            // commit rather than apply, so the removal is written before
                            // registering again; a failed write aborts with an
                            // InstallationCredentialException.
                            val cleared = credentialStore.prefs.edit()
                                .remove("credential")
                                .commit()
                            if (!cleared) throw InstallationCredentialException("无法清除安装凭据", null)
                        }
                        apiClient.register(deviceId, ClientInfo.clientVersion(), adHash)
                        // Exactly one retry of the lease fetch follows re-registration; a second
                        // 401 reaches the outer catch as an ordinary DsApiException.
                        apiClient.fetchStandaloneLease()
                    }
                } catch (error: Throwable) {
                    if (error is CancellationException) throw error
                    if (error is DsApiException) {
                        val code = error.code
                        // These lease errors keep the working base but give no lease: a 429 yields
                        // BootstrapResult(baseUrl, null) and a direct connection, while a 403 is
                        // rethrown to the per-base handler below.
                        if (code == 404 || code == 408 || code == 429 || code >= 500) {
                            return BootstrapResult(baseUrl, null)
                        }
                    }
                    throw error
                }
                return BootstrapResult(baseUrl, standalone)
            } catch (error: CancellationException) {
                throw error
            } catch (error: DsApiException) {
                lastError = error
                // For example a 503 or a retryable 4xx moves on to the next base, while a
                // non-retryable 403 ends the whole loop.
                if (!error.retryable && error.code < 500) throw error
            } catch (error: IOException) {
                lastError = error
            }
        }
        throw IOException("无法连接云帆服务", lastError)
    }

    /**
     * Makes two passes over all API bases, each attempt with a fresh client bound to the first
     * physical network, and returns whatever activateDevice returns. The retry rule matches
     * registerInstall: IOExceptions and retryable or 5xx DsApiExceptions go on to the next
     * attempt; anything else is rethrown.
     */
    suspend fun runDeviceActivation(apiBases: List<String>, trustedProbeHosts: Set<String>): Any? {
        var lastError: Throwable? = null
        repeat(2) {
            for (baseUrl in apiBases) {
                val selector = NetworkSelector(appContext)
                // An empty network list makes first() throw NoSuchElementException, which is not
                // an IOException and so is rethrown by the catch below.
                val client = NetworkSelector.createBoundClient(selector.findPhysicalNetworks().first())
                try {
                    val apiClient = ApiClient(baseUrl, client, credentialStore, appContext, trustedProbeHosts)
                    return activationKeys.activateDevice(apiClient) { status -> activationStateFlow.value = status }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    if (error is DsApiException) {
                        if (!error.retryable && error.code < 500) throw error
                    } else if (error !is IOException) {
                        throw error
                    }
                    lastError = error
                } finally {
                    // The bound client is released after every attempt, whether it returned,
                    // failed or was cancelled.
                    shutdownClient(client)
                }
            }
        }
        throw IOException(
            "设备激活网络不可用",
            lastError,
        )
    }

    /**
     * Publishes CONNECTING and records adHash so refresh can reconnect with it. Any failure other
     * than cancellation, including one from a fallback connectDirect, publishes UNAVAILABLE with a
     * message before being rethrown.
     */
    suspend fun connect(adHash: String, onStep: (String) -> Unit): RuntimeState {
        stateFlow.value = RuntimeHealth(ConnectionState.CONNECTING, 0, null, 6)
        this.adHash = adHash
        onStep("正在获取安全入口")
        val selector = NetworkSelector(appContext)
        var deviceId: String? = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        // Blank ids and the well-known shared default id cannot identify a device.
        if (deviceId != null && (deviceId.isBlank() || deviceId == "9774d56d682e549c")) {
            deviceId = null
        }
        if (deviceId == null) throw IllegalStateException("无法识别此设备")
        try {
            val direct = routingMode == RoutingMode.DIRECT
            val coolingDown = SystemClock.elapsedRealtime() < cooldownUntil
            // Under DIRECT routing or during cooldown, allowStandalone is false, registerInstall
            // returns no lease, and the code below takes the direct path.
            val bootstrap = resolvePhysicalBootstrap(selector, deviceId, adHash, !direct && !coolingDown, onStep)
            val requestConfig = bootstrap.endpoints
            @Suppress("UNCHECKED_CAST")
            val trustedHosts = bootstrap.trustedProbeHosts as LinkedHashSet<String>
            val install = bootstrap.bootstrap
            val network = bootstrap.network
            val lease = install.lease
            val useProxy = requestConfig.proxyEnabled && !direct
            if (useProxy && lease != null) {
                onStep("正在启动 App 专用线路")
                val status = try {
                    proxyConnection.startCore(lease, 1000L)
                } catch (error: Throwable) {
                    if (error is CancellationException) throw error
                    onStep("线路暂不可用，正在切换直连")
                    // Keep to the direct route for the next three minutes.
                    cooldownUntil = maxOf(cooldownUntil, SystemClock.elapsedRealtime() + 180000L)
                    runCatching { proxyConnection.stopCore(600L) }
                    // A core that fails to start falls back to a direct session on the same
                    // network, marked standalone.
                    return connectDirect(selector, network, requestConfig, install.apiBase, trustedHosts, deviceId, true)
                }
                val proxyClient = LocalProxy.createProxyClient(status.httpPort)
                try {
                    onStep("正在验证代理出口")
                    withContext(Dispatchers.IO) {
                        // Any failure of this check lands in the catch below, which releases
                        // proxyClient, sets the cooldown, stops the core and continues to the
                        // direct fallback.
                        ProxyHealthChecker(lease.probeUrl, proxyClient).run()
                    }
                    // Session traffic uses this redirect-following copy; the API client keeps the
                    // bare proxyClient, which is also stored as the session's transport client.
                    val proxiedClient = proxyClient.newBuilder()
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .build()
                    val previous = activeSession.get()
                    val api = ApiClient(install.apiBase, proxyClient, credentialStore, appContext, trustedHosts)
                    val port = status.httpPort
                    // A forced downloadBase from the config wins; otherwise the previous session's
                    // choice carries over, and the config default is used only when there is none.
                    val downloadBase = (if (requestConfig.verified) requestConfig.downloadBase else null)
                        ?: previous?.downloadBase
                        ?: requestConfig.downloadBase
                    val session = RuntimeState(
                        api,
                        proxiedClient,
                        port,
                        downloadBase,
                        install.apiBase,
                        lease.expiresAt,
                        proxyClient,
                        true,
                        true,
                        0L,
                    )
                    proxyProbeUrl = lease.probeUrl
                    // Other code synchronizes on rateLimitWindow around its entry window, so the reset
                    // takes the same lock.
                    synchronized(rateLimitWindow) {
                        rateLimitWindow.entries.clear()
                    }
                    activeSession.set(session)
                    activeRoute = RecoveryContext(requestConfig.apiBases, deviceId, trustedHosts)
                    stateFlow.value = RuntimeHealth(ConnectionState.READY, status.httpPort, null, 4)
                    activationJob?.cancel()
                    activationJob = scope.launch { runDeviceActivation(requestConfig.apiBases, trustedHosts) }
                    if (previous == null) return session
                    // The previous transport client is shut down unless it is the very instance
                    // now in use; the previous session's proxy core is not stopped here.
                    val stale = if (previous.transportClient === proxyClient) null else previous
                    if (stale != null) shutdownClient(stale.transportClient)
                    return session
                } catch (error: Throwable) {
                    if (error is CancellationException) throw error
                    shutdownClient(proxyClient)
                    onStep("线路暂不可用，正在切换直连")
                    cooldownUntil = maxOf(cooldownUntil, SystemClock.elapsedRealtime() + 180000L)
                    runCatching { proxyConnection.stopCore(600L) }
                }
                return connectDirect(selector, network, requestConfig, install.apiBase, trustedHosts, deviceId, true)
            }
            // Only DIRECT routing gets the direct-route message; otherwise the fallback message
            // appears only when proxy is enabled and no cooldown was active, meaning the lease was
            // missing.
            if (direct) {
                onStep("正在连接直连线路")
            } else if (requestConfig.proxyEnabled && !coolingDown) {
                onStep("线路暂不可用，正在切换直连")
            }
            return connectDirect(selector, network, requestConfig, install.apiBase, trustedHosts, deviceId, useProxy)
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            // A ConnectionFailure supplies its own display message; any other error is shown as
            // its class name, at most 64 characters.
            val message = (error as? ConnectionFailure)?.displayMessage
                ?: error.javaClass.simpleName.take(64)
            stateFlow.value = RuntimeHealth(ConnectionState.UNAVAILABLE, 0, message, 2)
            throw error
        }
    }

    /**
     * Direct sessions always count as usable. A proxied session needs more than 60 seconds of
     * lease left, in epoch seconds, and a live proxy on its port: with expiry 1000 and now 940,
     * 1000 > 1000 fails, so the session is rebuilt.
     */
    fun isSessionUsable(session: RuntimeState): Boolean {
        if (!session.proxied) return true
        val currentTime = System.currentTimeMillis() / 1000
        return session.leaseExpiresAt > currentTime + 60 && proxyConnection.isAlive(session.proxyHttpPort)
    }

    companion object {
    @JvmStatic
    fun shutdownClient(client: OkHttpClient) {
        client.dispatcher.cancelAll()
        client.connectionPool.evictAll()
        client.dispatcher.executorService.shutdown()
    }
    }

    /**
     * Runs on the IO dispatcher under mutex; it returns the current session if usable, otherwise
     * reconnects with the stored adHash only when activeRoute is set, and returns null if not.
     * Progress steps are discarded and connect failures propagate.
     */
    suspend fun refresh(): RuntimeState? {
        val onStep: (String) -> Unit = {}
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                val current = activeSession.get()
                if (current != null && isSessionUsable(current)) {
                    current
                } else {
                    activeRoute?.let { connect(adHash, onStep) }
                }
            }
        }
    }

    /**
     * Tries physical networks in order; each attempt loads the entry config over a client bound to
     * that network, collects the API bases' hosts as trusted probe hosts and runs registerInstall.
     * Failures are wrapped by ExceptionFactory with the number of networks tried so far.
     */
    fun resolvePhysicalBootstrap(
        selector: NetworkSelector,
        deviceId: String,
        adHash: String,
        allowStandalone: Boolean,
        onStep: (String) -> Unit,
    ): PhysicalBootstrapResult {
        val networks = selector.findPhysicalNetworks()
        val candidates = networks.withIndex().toList()
        val attempt: (IndexedValue<Network>) -> PhysicalBootstrapResult = { candidate ->
            val client = NetworkSelector.createBoundClient(candidate.value)
            try {
                val trustedHosts = LinkedHashSet<String>()
                val requestConfig = ActivityState(appContext, client).loadEntryConfig()
                // API bases that do not parse as URLs add no host.
                requestConfig.apiBases.mapNotNullTo(trustedHosts) { it.toHttpUrlOrNull()?.host }
                val install = registerInstall(requestConfig, client, deviceId, adHash, trustedHosts, allowStandalone, onStep)
                PhysicalBootstrapResult(candidate.value, requestConfig, trustedHosts, install)
            } finally {
                // The bootstrap client is used for this network's attempt alone.
                shutdownClient(client)
            }
        }
        if (candidates.isEmpty()) {
            throw IllegalArgumentException("没有物理网络候选")
        }
        var lastError: Exception? = null
        var index = 0
        for (candidate in candidates) {
            val attempts = index + 1
            try {
                return attempt(candidate)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // IOExceptions and DsApiExceptions of 500 and above go on to the next network;
                // codes below 400 follow the retryable flag; any other exception stops at once.
                var retry = true
                if (error is DsApiException) {
                    val code = error.code
                    if (code in 400..499) {
                        // Only plain HTTP client errors are worth another network.
                        retry = error.errorCode == "HTTP_$code"
                    } else if (code < 500) {
                        retry = error.retryable
                    }
                } else if (error !is IOException) {
                    retry = false
                }
                // Example with two networks: an IOException on the first sets index to 1; a plain
                // 403 on the second is retryable but it is the last, so create(2, error) is
                // thrown.
                if (!retry || index == candidates.lastIndex) {
                    throw ExceptionFactory.create(attempts, error)
                }
                index = attempts
                lastError = error
            }
        }
        throw ExceptionFactory.create(candidates.size, lastError)
    }

    /**
     * Chooses downloadBase the same way as the proxied path, then reuses a matching direct session
     * or builds a new one on the given network. The API client uses the bare bound client; session
     * traffic uses a copy with redirects and the timeouts below.
     */
    suspend fun connectDirect(
        selector: NetworkSelector,
        network: Network,
        requestConfig: RequestConfig,
        baseUrl: String,
        trustedHosts: Set<String>,
        deviceId: String,
        standalone: Boolean,
    ): RuntimeState {
        val downloadBase = (if (requestConfig.verified) requestConfig.downloadBase else null)
            ?: activeSession.get()?.downloadBase
            ?: requestConfig.downloadBase
        val current = activeSession.get()
        // A direct session on the same network, base URL, downloadBase and standalone flag is reused,
        // and no new clients are made.
        if (current != null && !current.proxied && current.networkHandle == network.networkHandle &&
            current.apiBase == baseUrl && current.downloadBase == downloadBase && current.configuredProxyEnabled == standalone
        ) {
            // Reuse only republishes READY; activeRoute, the activation job and proxyProbeUrl are
            // left as they are.
            stateFlow.value = RuntimeHealth(ConnectionState.READY, 0, null, 4)
            return current
        }
        val baseClient = NetworkSelector.createBoundClient(network)
        val directClient = baseClient.newBuilder()
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            // Zero disables the overall call timeout.
            .callTimeout(0L, TimeUnit.SECONDS)
            .build()
        val previous = activeSession.get()
        val api = ApiClient(baseUrl, baseClient, credentialStore, appContext, trustedHosts)
        val session = RuntimeState(
            api,
            directClient,
            0,
            downloadBase,
            baseUrl,
            Long.MAX_VALUE,
            baseClient,
            false,
            standalone,
            network.networkHandle,
        )
        proxyProbeUrl = null
        activeSession.set(session)
        activeRoute = RecoveryContext(requestConfig.apiBases, deviceId, trustedHosts)
        stateFlow.value = RuntimeHealth(ConnectionState.READY, 0, null, 4)
        activationJob?.cancel()
        activationJob = scope.launch { runDeviceActivation(requestConfig.apiBases, trustedHosts) }
        if (previous == null || previous.transportClient === baseClient) return session
        // A replaced direct session only needs its transport client shut down; a replaced proxied
        // one also has its core stopped first.
        if (!previous.proxied) {
            shutdownClient(previous.transportClient)
            return session
        }
        runCatching { proxyConnection.stopCore(5000L) }
        shutdownClient(previous.transportClient)
        return session
    }
}
