/*
 * A coroutine lambda that checks a release and then looks up its cached APK. invoke makes a fresh
 * copy bound to the given completion and runs it at once. invokeSuspend validates the UpdateInfo
 * before asking UpdateManager for the cached file.
 */
package app.update;

import app.coroutine.AbstractLambda;

import kotlin.coroutines.Continuation;

import helpers.StringFormatter;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;

public final class FindVerifiedApkFunction extends AbstractLambda implements Function2 {

    public final UpdateManager manager;
    public final UpdateInfo info;

    public FindVerifiedApkFunction(UpdateManager updateManager, UpdateInfo updateInfo, Continuation continuation) {
        super(continuation);
        this.manager = updateManager;
        this.info = updateInfo;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        return ((FindVerifiedApkFunction) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new FindVerifiedApkFunction(this.manager, this.info, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed result passed in is rethrown before any work starts.
        ResultKt.throwOnFailure(obj);
        UpdateManager updateManager = this.manager;
        UpdateInfo updateInfo = this.info;
        UpdateManager.validateRelease(updateManager, updateInfo);
        // The file is in the updates directory and is named from versionName, e.g. version 2.1
        // gives a name ending in -2.1.apk.
        return UpdateManager.loadCachedUpdate(updateManager, new File(updateManager.getUpdatesDirectory(), StringFormatter.concat("kuaibo-", updateInfo.versionName, ".apk")), updateInfo);
    }
}
