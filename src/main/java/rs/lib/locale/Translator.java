/*
 * Adds translate, which does the same lookup as get.
 */
package rs.lib.locale;

public class Translator extends Translation {
    public static String translate(String key) {
        return get(key);
    }
}
