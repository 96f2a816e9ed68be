/*
 * Zero-argument function whose kind picks a value: 0 gives Unit, 1 the current Unix time in whole
 * seconds, and any other kind a fixed string.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ValueSupplier implements Function0 {
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                // Integer division truncates, e.g. 5999 ms gives 5.
                return Long.valueOf(System.currentTimeMillis() / 1000);
            default:
                return "https://downloads.example";
        }
    }
}
