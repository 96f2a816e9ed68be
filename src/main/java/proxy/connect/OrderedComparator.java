/*
 * Two comparators share one class, chosen by kind and a delegate object. Kind 0 wraps a
 * RankComparator and breaks weight ties by node id, so equal-weight nodes still get a fixed order.
 * Other kinds rank toggle-group buttons by checked state, then pressed state, then position in the
 * group.
 */
package proxy.connect;

import app.bootstrap.ProxyNode;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class OrderedComparator implements Comparator {
   public final int kind;
   public final Object delegate;

   public OrderedComparator(int kind, Object delegate) {
      this.kind = kind;
      this.delegate = delegate;
   }

   // Kind 0 sorts proxy nodes by rank, then id; any other kind sorts buttons of a toggle group.
   @Override
   public final int compare(Object a, Object b) {
      switch (kind) {
         case 0: {
            int result = ((RankComparator) this.delegate).compare(a, b);
            if (result == 0) {
               String id = ((ProxyNode) a).id;
               String otherId = ((ProxyNode) b).id;
               // Reference-equal ids give 0 at once; otherwise ids compare lexicographically, so
               // "a1" sorts before "b2".
               result = id == otherId ? 0 : id.compareTo(otherId);
            }
            return result;
         }
         default: {
            MaterialButton button = (MaterialButton) a;
            MaterialButton otherButton = (MaterialButton) b;
            // Boolean false sorts before true, so unchecked buttons come first and checked ones
            // last.
            int result = Boolean.valueOf(button.isChecked()).compareTo(Boolean.valueOf(otherButton.isChecked()));
            if (result == 0) {
               result = Boolean.valueOf(button.isPressed()).compareTo(Boolean.valueOf(otherButton.isPressed()));
               if (result == 0) {
                  ViewGroup group = (MaterialButtonToggleGroup) this.delegate;
                  // Falls back to child index, so buttons in the same state keep their layout
                  // order.
                  result = Integer.valueOf(group.indexOfChild(button))
                        .compareTo(Integer.valueOf(group.indexOfChild(otherButton)));
               }
            }
            return result;
         }
      }
   }
}
