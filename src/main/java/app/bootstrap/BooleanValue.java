/*
 * Holds one JSON true or false element; two instances are equal when their flags match.
 */
package app.bootstrap;

public final class BooleanValue implements JsonElement {

    public final boolean value;


    public BooleanValue (final boolean value) {

        super();

        this.value = value;

    }


    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof BooleanValue)) {

            return false;

        } else {

            BooleanValue bool = (BooleanValue)other;

            return this.value == bool.value;
        }

    }


    public int hashCode () {

        // Boolean.hashCode gives 1231 for true and 1237 for false, matching java.lang.Boolean.
        return Boolean.hashCode(this.value);

    }


    public String toString () {

        return "BooleanValue(value=" + this.value + ")";

    }

}
