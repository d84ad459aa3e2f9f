/*
 * A static lookup table of translated texts, with placeholder filling on top of it.
 */
package rs.lib.locale;

import java.util.HashMap;
import java.util.Map;

/**
 * The keys are the English texts; a key with no translation loaded stands for itself.
 */
public class Translation {
    public static final Map<String, String> texts = new HashMap<>();

    public static String get(String key) {
        String text = texts.get(key);
        // A missing key gives back the key itself, so an empty table leaves the English text.
        return text != null ? text : key;
    }

    /**
     * Fills {0}, {1}, ... with the arguments.
     */
    public static String format(String key, Object... args) {
        String text = get(key);
        for (int i = 0; i < args.length; i++) {
            // format("{0} of {1}", 3, 5) gives "3 of 5", and every copy of a placeholder is
            // replaced. A placeholder with no argument stays as it is, and an argument whose text
            // contains "{1}" is itself filled by the next step.
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static String getSettingsName() {
        return get("Settings");
    }
}
