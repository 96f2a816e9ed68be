/*
 * Three load states; ordinals follow declaration order: HIDDEN 0, LOADING 1, RETRY 2.
 */
package app.purchase;

public enum LoadStatus {
    HIDDEN,
    LOADING,
    RETRY
}
