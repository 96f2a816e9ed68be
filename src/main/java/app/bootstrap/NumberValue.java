/*
 * Holds a JSON number as its source text, not a parsed value. Equality and hashing are therefore
 * textual: 1.0 and 1 are different values, and digits beyond double precision are preserved.
 */
package app.bootstrap;

import java.util.Objects;

public final class NumberValue implements JsonElement {

    /**
     * Must be non-null for hashCode; equals would accept two nulls through Objects.equals.
     */
    public final String source;


    public NumberValue (final String source) {

        super();

        this.source = source;

    }


    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof NumberValue)) {

            return false;

        } else {

            NumberValue number = (NumberValue)other;

            if (!Objects.equals(this.source, number.source)) {

                return false;

            } else {

                return true;

            }

        }

    }


    public int hashCode () {

        return this.source.hashCode();

    }


    public String toString () {

        return "NumberValue(source=" + this.source + ")";

    }

}
