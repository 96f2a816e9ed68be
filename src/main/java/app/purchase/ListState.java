/*
 * Five list display states as a plain enum without fields.
 */
package app.purchase;

public enum ListState {
    LOADING, ERROR, ACTIVE_ACCESS, OWNED_ITEMS, EMPTY
}
