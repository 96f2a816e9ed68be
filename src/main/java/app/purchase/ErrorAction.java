/*
 * Three error follow-ups: none, retry, or opening the account.
 */
package app.purchase;

public enum ErrorAction {
    NONE,
    RETRY,
    OPEN_ACCOUNT
}
