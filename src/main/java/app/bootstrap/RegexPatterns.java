package app.bootstrap;

/**
 * Shared pattern constants for hex ids and 43-character key strings.
 */
public abstract class RegexPatterns {
    public static final f2.k_2 hexIdPattern = new f2.k_2("[a-f0-9]{32}");

    public static final f2.k_2 keyPattern = new f2.k_2("[A-Za-z0-9_-]{43}");
}
