package app.collect;

import kotlin.jvm.functions.Function0;
import java.util.List;

public final class ListSource implements Function0 {
    public final int kind;
    public final List list;

    /**
     * The list is held as passed and read again on every invoke.
     */
    public ListSource(int kind, List list) {
        this.kind = kind;
        this.list = list;
    }

    // Kind 0 yields an iterator over the list, any other kind the list itself.
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Each call starts a fresh iterator at the head of the list.
                return this.list.iterator();
            default:
                return this.list;
        }
    }
}
