/*
 * Wraps a field map as a JSON object node and offers a field lookup that throws when the field is
 * absent.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashMap;

public final class JsonObject implements JsonElement {
    /**
     * Insertion-ordered map from field name to JsonElement; JsonTokens.writeValue writes the
     * fields in this order.
     */
    public final LinkedHashMap values;

    public JsonObject(LinkedHashMap values) {
        this.values = values;
    }

    public final JsonElement requireField(String name) {
        // A key mapped to null fails the same way as a missing key, since get returns null for
        // both; for example, requireField("id") on an empty map throws with the message missing
        // JSON field: id.
        JsonElement element = (JsonElement) this.values.get(name);
        if (element == null) {
            throw new IllegalArgumentException("missing JSON field: ".concat(name));
        }
        return element;
    }

    /** requireField, under the name the update manifest's reader calls it. */
    public final JsonElement a(String name) {
        return requireField(name);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonObject)) {
            return false;
        }
        JsonObject that = (JsonObject) obj;
        // Map equality ignores insertion order, so two objects with the same fields in different
        // orders are equal yet serialize differently.
        if (!Intrinsics.areEqual(this.values, that.values)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        // Prints under the label ObjectValue.
        return "ObjectValue(values=" + this.values + ")";
    }
}
