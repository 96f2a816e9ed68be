package E1;

/**
 * The bounds adapter that Q.c_2 holds (androidx.customview's FocusStrategy.BoundsAdapter, which is
 * not public there). The copy reads each node's bounds itself and only needs the adapter present.
 */
public interface e_2 {
}
