/*
 * Read-only List view over an array of enum constants, answering size, get, contains and index
 * lookups directly from the array. Lookups use the element's ordinal as the array index and
 * compare by identity, so each one takes constant time. This assumes the array holds the constants
 * in ordinal order.
 */
package app.util.enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;

public final class EnumEntriesList extends AbstractList implements Serializable {
   public final Enum[] entries;

   public EnumEntriesList(Enum[] entries) {
      this.entries = entries;
   }

   @Override
   public final int getSize() {
      return this.entries.length;
   }

   @Override
   public final boolean contains(Object element) {
      boolean result;
      // E.g. a constant with ordinal 2 is found only if entries[2] is that same object; an ordinal
      // past the end yields null and so false.
      if (element instanceof Enum && ArraysKt.getOrNull(this.entries, ((Enum)element).ordinal()) == element) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final Object get(int index) {
      // Out-of-range indexes, negative ones included, throw with both the index and the size in
      // the message.
      if (index >= 0 && index < this.entries.length) {
         return this.entries[index];
      } else {
         int size = this.entries.length;
         String message = "index: " + index + ", size: " + size;
         throw new IndexOutOfBoundsException(message);
      }
   }

   @Override
   public final int indexOf(Object element) {
      if (element instanceof Enum) {
         int ordinal = ((Enum)element).ordinal();
         if (ArraysKt.getOrNull(this.entries, ordinal) == element) {
            return ordinal;
         }
      }

      return -1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      // Only the ordinal slot is checked, so this always returns the same result as indexOf.
      if (element instanceof Enum) {
         int ordinal = ((Enum)element).ordinal();
         if (ArraysKt.getOrNull(this.entries, ordinal) == element) {
            return ordinal;
         }
      }

      return -1;
   }
}
