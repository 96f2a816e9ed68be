/*
 * Holds the text of one JSON string node.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;

public final class JsonString implements JsonElement {
    public final String value;

    public JsonString(String value) {
        // Null is rejected before assignment, and the field is final, so value is always non-null
        // and hashCode can dereference it.
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonString)) {
            return false;
        }
        JsonString that = (JsonString) obj;
        if (!Intrinsics.areEqual(this.value, that.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        // Prints under the label StringValue.
        return "StringValue(value=" + this.value + ")";
    }
}
