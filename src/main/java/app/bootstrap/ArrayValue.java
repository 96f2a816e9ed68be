/*
 * Wraps a list as one JSON array element. Equality, hashing and the text form all come from the
 * wrapped list, so two arrays are equal exactly when their lists hold equal elements in the same
 * order.
 */
package app.bootstrap;

import java.util.List;
import java.util.Objects;

public final class ArrayValue implements JsonElement {

    /**
     * Kept as the caller's list, not a copy, so later changes to that list show up in equals,
     * hashCode and toString.
     */
    public final List values;


    public ArrayValue (final List values) {

        super();

        this.values = values;

    }


    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof ArrayValue)) {

            return false;

        } else {

            ArrayValue array = (ArrayValue)other;

            // Objects.equals also treats two null lists as equal.
            if (!Objects.equals(this.values, array.values)) {

                return false;

            } else {

                return true;

            }

        }

    }


    public int hashCode () {

        return this.values.hashCode();

    }


    public String toString () {

        return "ArrayValue(values=" + this.values + ")";

    }

}
