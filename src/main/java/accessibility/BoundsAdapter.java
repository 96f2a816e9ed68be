package accessibility;

/**
 * The bounds adapter that SequentialComparator holds (androidx.customview's FocusStrategy.BoundsAdapter, which is
 * not public there). The copy reads each node's bounds itself and only needs the adapter present.
 */
public interface BoundsAdapter {
}
