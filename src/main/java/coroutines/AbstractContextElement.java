/*
 * Base for a context element that is itself a one-element context under a fixed key. Adding
 * another context folds each of that context's elements onto this one through ContextFold kind 1.
 * That step replaces an element with the same key and keeps any continuation interceptor
 * outermost. Lookup and removal use the Element default implementations.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class AbstractContextElement implements Element {

    public final Key key;

    public AbstractContextElement(Key key) {
        this.key = key;
    }

    @Override // coroutines.CoroutineContext
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        // Adding the empty context is a no-op, so this element is returned without any fold.
        if (coroutineContext == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        // The fold starts from this element and adds the other context's elements one by one.
        // Same-key elements from the argument replace earlier ones.
        return (CoroutineContext) coroutineContext.fold(this, new ContextFold(1));
    }

    @Override // coroutines.CoroutineContext
    public final Object fold(Object initial, Function2 operation) {
        // As a single element, the fold applies the operation exactly once, to this element.
        return operation.invoke(initial, this);
    }

    @Override // coroutines.Element
    public final Key getKey() {
        return this.key;
    }

    @Override // coroutines.CoroutineContext
    public CoroutineContext minusKey(Key key) {
        CoroutineContext context;
        context = Element.DefaultImpls.minusKey(this, key);
        return context;
    }

    @Override // coroutines.CoroutineContext
    public Element get(Key key) {
        Element element;
        element = Element.DefaultImpls.get(this, key);
        return element;
    }
}
