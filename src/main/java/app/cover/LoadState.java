/*
 * Footer states for CoverListAdapter, which picks its default texts by the ordinal of each
 * constant.
 */
package app.cover;

public enum LoadState {
   HIDDEN,
   LOADING,
   RETRY,
   EMPTY,
   END;
}
