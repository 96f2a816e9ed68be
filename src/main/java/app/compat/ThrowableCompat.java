/*
 * Finds, once at class load, the public Throwable method named addSuppressed that takes a single
 * Throwable, and publishes it in addSuppressedMethod for reflective callers. The field is null
 * when no such method turns up. A second scan over the same method array stops at the first method
 * named getSuppressed.
 */
package app.compat;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class ThrowableCompat {
    public static final Method addSuppressedMethod;

    static {
        Method method;
        Method[] methods = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methods);
        int length = methods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                method = null;
                break;
            }
            method = methods[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                // A name match alone is not enough: the loop breaks only when the single parameter
                // is exactly Throwable, so method keeps that match. Running past the end sets it
                // to null.
                if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        // Looks up getSuppressed; the result is not kept.
        for (Method candidate : methods) {
            if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
