/*
 * Pairs a numeric id with a name as a fixed value that is compared and hashed on both fields.
 */
package app.bootstrap;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryItem {
    public final int id;
    public final String name;

    /**
     * Takes the name first, the reverse of field order, so positional callers pass the name before
     * the id.
     */
    public CategoryItem(String name, int id) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategoryItem)) {
            return false;
        }
        CategoryItem that = (CategoryItem) obj;
        if (this.id != that.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // name is dereferenced directly, so hashing needs a non-null name.
        int hash = Integer.hashCode(this.id) * 31;
        return this.name.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "DsCategory(id=" + this.id + ", name=" + this.name + ")";
    }
}
