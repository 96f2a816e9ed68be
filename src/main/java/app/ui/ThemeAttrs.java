/*
 * Exposes a single static array of twelve fixed integer values for other code to read.
 */
package app.ui;

public abstract class ThemeAttrs {
    public static final int[] themeAttrs = {16842948, 16842987, 16842993, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969183, 2130969473, 2130969545, 2130969551};
}
