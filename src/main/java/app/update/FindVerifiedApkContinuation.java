package app.update;

import app.coroutine.AbstractContinuation;

import kotlinx.coroutines.sync.Mutex;

public final class DownloadFileContinuation extends AbstractContinuation {
    public UpdateInfo updateInfo;
    public Object value;
    public Mutex continuation;
    public Object result;
    public int label;
    public final UpdateManager owner;

    public DownloadFileContinuation(UpdateManager updateManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.owner = updateManager;
    }

    @Override // app.coroutine.AbstractContinuation
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit marks a resumed call, so downloadVerifiedApk continues from the saved
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.downloadVerifiedApk(null, this);
    }
}
