/*
 * Holds the state of UpdateManager.findVerifiedApk between suspensions, namely the update info,
 * mutex, result and resume label. invokeSuspend stores the resumed value and re-enters
 * findVerifiedApk with itself, so that method picks up from its saved label.
 */
package app.update;

import app.coroutine.AbstractContinuation;

import kotlinx.coroutines.sync.Mutex;

public final class FindVerifiedApkContinuation extends AbstractContinuation {
    public UpdateInfo updateInfo;
    public Object value;
    public Mutex mutex;
    public Object result;
    public int label;
    public final UpdateManager owner;

    public FindVerifiedApkContinuation(UpdateManager updateManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.owner = updateManager;
    }

    @Override // app.coroutine.AbstractContinuation
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit marks a resumed call, so findVerifiedApk continues from the saved
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.findVerifiedApk(null, this);
    }
}
