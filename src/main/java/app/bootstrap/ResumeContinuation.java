package app.bootstrap;

import app.session.DsSession;

/**
 * Continuation frame for DsSession.request, which keeps its locals across suspension.
 */
public final class ResumeContinuation extends X1.c_2 {

    public DsSession proof;
    public long expiresAt;
    public Object state;

    public int resumeLabel;
    public final DsSession owner;


    public ResumeContinuation (final DsSession owner, final X1.c_2 completion) {

        super(completion);

        this.owner = owner;

    }


    @Override

    public final Object j (final Object result) {

        this.state = result;
        // Setting the sign bit marks this as a resumed call, so request continues from resumeLabel
        // instead of starting over.
        this.resumeLabel |= Integer.MIN_VALUE;

        return DsSession.request(this.owner, 0L, 0L, null, this);

    }

}
