/*
 * Coroutine frame for a suspending MergedHolder.awaitChallengeWindow call; its fields keep that
 * call's locals across suspension.
 */
package app.bootstrap;

import shared.MergedHolder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {

    public MergedHolder proof;
    public long expiresAt;
    public Object state;

    public int resumeLabel;
    public final MergedHolder owner;


    public ResumeContinuation (final MergedHolder owner, final ContinuationImpl completion) {

        super(completion);

        this.owner = owner;

    }


    @Override

    public final Object invokeSuspend (final Object result) {

        this.state = result;
        // Stores the result, then sets the sign bit to mark the frame as resumed before
        // re-entering the method with zeros, null and itself.
        this.resumeLabel |= Integer.MIN_VALUE;

        return MergedHolder.awaitChallengeWindow(this.owner, 0L, 0L, null, this);

    }

}
