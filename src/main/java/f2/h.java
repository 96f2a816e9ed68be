package f2;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin runtime's null checks under the name the payment screen's callers call them by
 * (kotlin.jvm.internal.Intrinsics; see shared/survey/kotlin-map.md): each member hands on to it.
 */
public final class h {
    private h() {
    }

    /** Intrinsics.checkNotNullExpressionValue. */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Intrinsics.checkNotNullParameter. */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Intrinsics.throwUninitializedPropertyAccessException. */
    public static void i(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
