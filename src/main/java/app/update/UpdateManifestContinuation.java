/*
 * Holds resume state for UpdateManager.checkUpdate. invokeSuspend records the resumed result, sets
 * the sign bit of label and calls checkUpdate with itself, so that method continues from the saved
 * label.
 */
package app.update;

import app.coroutine.AbstractContinuation;

public final class UpdateManifestContinuation extends AbstractContinuation {
    public Object result;
    public int label;
    public final UpdateManager owner;

    public UpdateManifestContinuation(UpdateManager updateManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.owner = updateManager;
    }

    @Override // app.coroutine.AbstractContinuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkUpdate(this);
    }
}
