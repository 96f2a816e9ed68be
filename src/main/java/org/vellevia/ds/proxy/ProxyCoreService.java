/*
 * Runs a local proxy core as a bound foreground service and tracks its state for clients that
 * reach it through the binder. onCreate prepares the core's environment and posts the ongoing
 * notification; the notification is rebuilt on every start command and after a failed start.
 * Starts, stops and failures are tied to a generation number: onDestroy increments it, and
 * onStartFailed and stopCore change runState and status under the lock only when their generation
 * still matches. Stop work runs on a single-thread executor, and onDestroy waits a bounded time
 * for it before shutting the executor down.
 */
package org.vellevia.ds.proxy;

import tasks.StopCoreTask;

import core.CoreRuntime;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import proxy.connect.ProxyCoreStub;
import proxy.connect.ProxyThreadFactory;

import compat.BuilderHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import go.Seq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import libv2ray.Libv2ray;

import org.vellevia.ds.R;

public final class ProxyCoreService extends Service {
    public static final int COMPANION;
    /**
     * One worker thread, so the stop task submitted in onDestroy runs after any earlier submitted
     * task.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ProxyThreadFactory(0));
    /**
     * Incremented in onDestroy; any generation a caller captured before that no longer matches, so
     * its failure or stop report leaves the state alone.
     */
    public final AtomicLong generation = new AtomicLong(0L);
    /**
     * Guards the generation check together with the writes to runState and status, so a stale
     * report cannot slip in between the check and the write.
     */
    public final Object lock = new Object();
    public CoreRuntime runtime;
    public volatile int runState;
    /**
     * Values written in this file are "STOPPED" and the text passed to onStartFailed; onUnbind
     * also treats any value starting with "ERROR:" as finished, and onStartCommand checks for
     * "RUNNING".
     */
    public volatile String status = "STOPPED";
    public final ProxyCoreStub binder = new ProxyCoreStub(this);

    static {
        COMPANION = 0;
    }

    public ProxyCoreService() {
        super();
    }

    @Override public final IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stops the service when the last client unbinds and the core is stopped or failed, e.g.
     * status "ERROR:timeout"; a running core keeps the service alive. Returning false means
     * onRebind is not called for later binds.
     */
    @Override public final boolean onUnbind(Intent intent) {
        if (Intrinsics.areEqual(status, "STOPPED") || StringsKt.startsWith(status, "ERROR:", false)) {
            this.stopSelf();
        }

        return false;
    }

    @Override public final void onCreate() {
        super.onCreate();
        Context appContext = this.getApplicationContext();
        // The runtime is stored only after the core environment is initialised with the app's
        // files directory, so stop calls made earlier fall into the uninitialised-runtime branch.
        CoreRuntime coreRuntime = new CoreRuntime(21, false);
        Context envContext = appContext.getApplicationContext();
        Seq.setContext(envContext);
        Libv2ray.initV2Env(envContext.getFilesDir().getAbsolutePath(), "");
        this.runtime = coreRuntime;
        // Shows the preparing text right away so the service is in the foreground before any start
        // command arrives.
        this.showForegroundNotification("正在准备线路");
    }

    /**
     * Chooses the connected text when status is "RUNNING", otherwise the preparing text.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        this.showForegroundNotification(Intrinsics.areEqual(this.status, "RUNNING") ? "线路已连接" : "正在准备线路");
        return START_NOT_STICKY;
    }

    @Override public final void onDestroy() {
        ExecutorService exec = this.executor;
        // A new generation makes results of earlier starts stale.
        this.generation.incrementAndGet();

        try {
            Future future = exec.submit(new StopCoreTask(9, this));
            // Waits at most 3 seconds; a timeout, interruption or task failure is caught and
            // ignored, so destruction always goes on to shutdownNow.
            future.get(3L, TimeUnit.SECONDS);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }

        exec.shutdownNow();
        super.onDestroy();
    }

    /**
     * Each call registers the channel again, which leaves an existing channel in place, then posts
     * under id 9007 with startForeground, so a later call replaces the earlier notification's
     * text.
     */
    public final void showForegroundNotification(String text) {
        NotificationManager manager = this.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("kuaibo_proxy_core", "快播播放线路", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("快播 App 内播放线路");
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
        Intent launchIntentForPackage = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        PendingIntent launchIntent = null;
        if (launchIntentForPackage != null) {
            // Tapping the notification opens the app's launch activity; with no launch intent the
            // notification has no content intent.
            launchIntent = PendingIntent.getActivity(this, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        ArrayList actions = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        ArrayList wearableActions = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList people = new ArrayList();
        notification.icon = R.drawable.ic_proxy_notification;
        int color = this.getColor(R.color.proxy_notification_accent);
        CharSequence title = "快播".length() > 5120 ? "快播".subSequence(0, 5120) : "快播";
        // A text longer than 5120 characters is shortened to its first 5120.
        CharSequence contentText = text.length() > 5120 ? text.subSequence(0, 5120) : text;
        // Ongoing and only alert once.
        notification.flags = notification.flags | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        PendingIntent contentIntent = launchIntent != null ? launchIntent : null;
        new ArrayList();
        Bundle compatExtras = new Bundle();
        Notification.Builder builder = new Notification.Builder(this, "kuaibo_proxy_core");
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(title).setContentText(contentText).setContentInfo(null).setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_LOW);
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }

        builder.setShowWhen(false);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory("service");
        builder.setColor(color);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        if (!people.isEmpty()) {
            Iterator peopleIterator = people.iterator();

            while (peopleIterator.hasNext()) {
                String person = (String) peopleIterator.next();
                builder.addPerson(person);
            }
        }

        Bundle builderExtras;
        if (wearableActions.size() > 0) {
            builderExtras = new Bundle();
            Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }

            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActionsBundle = new Bundle();
            if (wearableActions.size() > 0) {
                Integer.toString(0);
                if (wearableActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }

                throw new ClassCastException();
            }

            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            compatExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            builderExtras = null;
        }

        int sdkInt = Build.VERSION.SDK_INT;
        builder.setExtras(builderExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // A channel is set, so the legacy sound, lights and vibration are cleared.
        if (!TextUtils.isEmpty("kuaibo_proxy_core")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }

        Iterator invisibleIterator = invisibleActions.iterator();
        if (invisibleIterator.hasNext()) {
            invisibleIterator.next().getClass();
            throw new ClassCastException();
        }

        // The extra builder options are applied only on API 29 and above.
        if (sdkInt >= 29) {
            BuilderHelper.applyApi29Options(builder);
            BuilderHelper.applyApi29Metadata(builder);
        }

        Notification built = builder.build();
        this.startForeground(9_007, built);
    }

    /**
     * Stops the runtime whatever the generation, swallowing any error, including the one raised
     * when onCreate has not yet set the runtime. Example: current generation 5 and a report for 4
     * stops the runtime but keeps status, skips the log and leaves the notification unchanged.
     */
    public final void onStartFailed(String status, Exception error, long generation) {
        try {
            CoreRuntime coreRuntime = this.runtime;
            if (coreRuntime == null) {
                Intrinsics.throwUninitializedPropertyAccessException("runtime");
                throw null;
            }

            coreRuntime.stop();
        } catch (Throwable stopError) {
            ResultKt.createFailure(stopError);
        }

        boolean applied;
        synchronized (this.lock) {
            applied = false;
            // Only the current generation may change the state.
            if (this.generation.get() == generation) {
                this.runState = 0;
                this.status = status;
                applied = true;
            }
        }

        if (!applied) {
            return;
        }

        // Only the exception's simple class name is logged, not its message.
        Log.e("KuaiboProxyCore", "proxy core start failed: ".concat(error.getClass().getSimpleName()));
        this.showForegroundNotification("线路连接失败");
    }

    /**
     * With a matching or null generation, status becomes "STOPPED", the notification is removed
     * and the service stops itself. With a stale generation only the runtime stop happens and the
     * service keeps running.
     */
    public final void stopCore(Long generation) {
        try {
            CoreRuntime coreRuntime = this.runtime;
            if (coreRuntime == null) {
                Intrinsics.throwUninitializedPropertyAccessException("runtime");
                throw null;
            }

            coreRuntime.stop();
        } catch (Throwable stopError) {
            ResultKt.createFailure(stopError);
        }

        boolean stopped;
        synchronized (this.lock) {
            stopped = false;
            // A null generation stops regardless of the current one.
            if (generation == null || this.generation.get() == generation.longValue()) {
                this.runState = 0;
                this.status = "STOPPED";
                stopped = true;
            }
        }

        if (!stopped) {
            return;
        }

        this.stopForeground(STOP_FOREGROUND_REMOVE);
        this.stopSelf();
    }
}
