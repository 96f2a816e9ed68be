package app.bootstrap;

import A0.f_2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation frame for DsSession.request, which keeps its locals across suspension.
 */
public final class ResumeContinuation extends ContinuationImpl {

    public f_2 proof;
    public long expiresAt;
    public Object state;

    public int resumeLabel;
    public final f_2 owner;


    public ResumeContinuation (final f_2 owner, final ContinuationImpl completion) {

        super(completion);

        this.owner = owner;

    }


    @Override

    public final Object invokeSuspend (final Object result) {

        this.state = result;
        // Setting the sign bit marks this as a resumed call, so request continues from resumeLabel
        // instead of starting over.
        this.resumeLabel |= Integer.MIN_VALUE;

        return f_2.I(this.owner, 0L, 0L, null, this);

    }

}
