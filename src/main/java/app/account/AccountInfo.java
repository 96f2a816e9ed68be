package app.account;

/**
 * Where an account or share flow was opened from; the code also writes this enum LoginSource and
 * ShareOrigin. A login or bind opened from a video's paywall sends the open video's id.
 */
public enum AccountInfo {
    MINE,
    PAYWALL
}
