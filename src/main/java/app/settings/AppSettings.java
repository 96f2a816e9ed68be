package app.settings;

import java.util.Map;
import java.util.TreeMap;

/** The app's settings, one instance: named values and a description of them. */
public final class AppSettings {
    public static final AppSettings instance = new AppSettings();
    /**
     * TreeMap keeps names sorted, so describe() output is stable; it is not synchronized.
     */
    public final Map<String, String> values = new TreeMap<>();

    /** The settings as "name=value" lines, in name order. */
    public String describe() {
        // Empty settings give an empty string; every line, the last included, ends in a newline.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString();
    }
}
