/*
 * Checks context combination in this package's AbstractContextElement and CombinedContext, and the
 * resume path of AbstractContinuation. Two distinct keys with Named elements, plus the unconfined
 * dispatcher as the interceptor, show how plus orders and replaces elements and how minusKey
 * removes one. A second test resumes a frame and follows its result to the caller.
 */
package coroutines;

import static org.junit.Assert.*;

import app.coroutine.AbstractContinuation;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;

public class CoroutineContextCopiesTest {
    /**
     * Each anonymous key is its own instance, so A and B never match each other.
     */
    static final CoroutineContext.Key<Named> A = new CoroutineContext.Key<Named>() {};
    static final CoroutineContext.Key<Named> B = new CoroutineContext.Key<Named>() {};

    /**
     * Named carries nothing but its key.
     */
    static final class Named extends AbstractContextElement {
        Named(CoroutineContext.Key<Named> key) {
            super(key);
        }
    }

    @Test
    public void contextsCombineKeepTheInterceptorOutermostAndDropAKey() {
        Named a = new Named(A);
        Named b = new Named(B);
        CoroutineContext unconfined = Dispatchers.getUnconfined();
        // Although the interceptor is added inside, the combined result keeps it as the outermost
        // element.
        CoroutineContext both = a.plus(new CombinedContext(unconfined, b));
        assertSame(unconfined, ((CombinedContext) both).getElement());
        assertSame(b, both.get(B));
        // toString lists elements from innermost to outermost, so the interceptor comes last.
        assertEquals("[" + a + ", " + b + ", " + unconfined + "]", both.toString());

        CoroutineContext withoutB = both.minusKey(B);
        assertNull(withoutB.get(B));
        // Removing B leaves a, with the interceptor still outermost.
        assertEquals(new CombinedContext(a, (CoroutineContext.Element) unconfined), withoutB);
        Named newerA = new Named(A);
        // An element with an existing key replaces it: the result is newerA alone.
        assertSame(newerA, a.plus(newerA));
        // Adding the empty context returns the same instance.
        assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));
    }

    @Test
    public void continuationFrameResumesItsCallerAndReleasesItself() {
        List<Object> results = new ArrayList<>();
        Continuation<Object> caller = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { results.add(result); }
        };
        AbstractContinuation frame = new AbstractContinuation(caller) {
            protected Object invokeSuspend(Object result) { return "got " + result; }
        };
        // resumeWith runs invokeSuspend and passes its result, "got 1", to the caller.
        frame.resumeWith(1);
        assertEquals(List.of("got 1"), results);
        // After completing, the frame points intercepted at CompletedContinuation.INSTANCE instead
        // of keeping an intercepted continuation.
        assertSame(CompletedContinuation.INSTANCE, frame.intercepted);
    }
}
