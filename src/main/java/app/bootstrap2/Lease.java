/*
 * Mutable holder of an attempt count, an expiry time and an untyped token.
 */
package app.bootstrap2;

public final class Lease {
    public int attempt;
    public long expiresAt;
    public Object token;
}
