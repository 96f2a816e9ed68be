/*
 * Function2 operations used as fold steps over context elements, selected by the kind fixed at
 * construction. Kind 0 joins elements into a comma-separated string. Kind 1 is the merge step used
 * by plus. Kinds 3 and 4 add each element to an accumulated context. The remaining kinds return
 * the accumulator as it came in.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.EmptyCoroutineContext;

public final class ContextFold implements Function2 {

    public final int kind;

    public ContextFold(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object acc, Object element) {
        switch (this.kind) {
            case 0:
                String str = (String) acc;
                Element result = (Element) element;
                Intrinsics.checkNotNullParameter(str, "acc");
                // The first element gets no separator. For elements A then B, the result is "A",
                // then "A, B".
                if (str.length() == 0) {
                    return result.toString();
                }
                return str + ", " + result;
            case 1:
                CoroutineContext coroutineContext = (CoroutineContext) acc;
                Element added = (Element) element;
                Intrinsics.checkNotNullParameter(coroutineContext, "acc");
                // Any element with the added element's key is dropped first, so the added one
                // replaces it rather than duplicating it.
                CoroutineContext minusKey = coroutineContext.minusKey(added.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                // If nothing is left, the added element alone is the whole context.
                if (minusKey == empty) {
                    return added;
                }
                // The continuation interceptor is kept as the outermost element.
                ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                ContinuationInterceptor interceptor = (ContinuationInterceptor) minusKey.get(interceptorKey);
                if (interceptor == null) {
                    // With no interceptor present, the added element is simply appended after what
                    // remains.
                    return new CombinedContext(minusKey, added);
                }
                // The interceptor is taken out so it can be put back after the added element.
                CoroutineContext minusKey2 = minusKey.minusKey(interceptorKey);
                if (minusKey2 == empty) {
                    return new CombinedContext(added, interceptor);
                }
                // For example, with [Job, Dispatcher] and Name added: no Name is present, the
                // interceptor is Dispatcher, the rest is Job, and the result is ((Job, Name),
                // Dispatcher).
                return new CombinedContext(new CombinedContext(minusKey2, added), interceptor);
            case 2:
                // Kind 2 unboxes the flag without using it and returns the accumulator unchanged.
                Boolean bool = (Boolean) acc;
                bool.booleanValue();
                Element result3 = (Element) element;
                return bool;
            case 3:
                CoroutineContext coroutineContext2 = (CoroutineContext) acc;
                Element result4 = (Element) element;
                // Kinds 3 and 4 grow the accumulated context by one element per step, through that
                // context's own plus.
                return coroutineContext2.plus(result4);
            case 4:
                CoroutineContext coroutineContext3 = (CoroutineContext) acc;
                Element result5 = (Element) element;
                return coroutineContext3.plus(result5);
            case 5:
                Element result6 = (Element) element;
                return acc;
            case 6:
                // Kind 6 returns a non-null accumulator as is. A null accumulator also comes back
                // as null.
                if (acc != null) return acc;
                Element result7 = (Element) element;
                return null;
            default:
                Object accumulator = acc;
                Element result8 = (Element) element;
                return accumulator;
        }
    }
}
