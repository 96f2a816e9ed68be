/*
 * Two shared patterns: exactly 32 lowercase hex characters, and exactly 43 URL-safe Base64
 * characters.
 */
package app.bootstrap;

import kotlin.text.Regex;

public abstract class RegexPatterns {
    public static final Regex hexIdPattern = new Regex("[a-f0-9]{32}");

    public static final Regex keyPattern = new Regex("[A-Za-z0-9_-]{43}");
}
