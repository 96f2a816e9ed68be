/*
 * Callback through which a suspended computation is resumed. It carries the computation's context
 * and takes one result value.
 */
package coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
