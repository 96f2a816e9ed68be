/*
 * Continuation for runAccountRequest: when resumed it records the result and calls that method
 * again, passing this object.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import app.account.EntrySource;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class MainActivityContinuation extends ContinuationImpl {
    public MainActivity savedActivity;
    public EntrySource account;
    public Function1 onResult;
    public String firstText;
    public String secondText;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainActivityContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit of label is set before re-entry, and the three other arguments are passed
        // as null, so only this object's fields carry data into the call.
        this.label |= 0x80000000;
        return MainActivity.runAccountRequest(this.activity, null, null, null, this);
    }
}
