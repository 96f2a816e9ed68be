/*
 * Singleton key type. Its single INSTANCE is the value to look it up by.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext.Key;

public final class InterceptorKey implements Key {

    public static final InterceptorKey INSTANCE = new InterceptorKey();
}
