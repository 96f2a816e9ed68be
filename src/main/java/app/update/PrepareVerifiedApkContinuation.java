/*
 * Saves the state of UpdateManager.prepareVerifiedApk across suspensions: update info, callback,
 * mutex, result and label. invokeSuspend stores the resumed value, sets the label's sign bit and
 * calls prepareVerifiedApk again with nulls and itself, so the method continues from this saved
 * state.
 */
package app.update;

import app.coroutine.AbstractContinuation;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.sync.Mutex;

public final class PrepareVerifiedApkContinuation extends AbstractContinuation {
    public UpdateInfo updateInfo;
    public Object value;
    public Function1 callback;
    public Mutex mutex;
    public Object result;
    public int label;
    public final UpdateManager owner;

    public PrepareVerifiedApkContinuation(UpdateManager updateManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.owner = updateManager;
    }

    @Override // app.coroutine.AbstractContinuation
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.prepareVerifiedApk(null, null, this);
    }
}
