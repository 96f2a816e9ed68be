/*
 * Drag mode chosen once per touch. GestureController switches on these ordinals.
 */
package app.preview;

public enum GestureMode {
    NONE,
    SEEK,
    VOLUME,
    BRIGHTNESS
}
