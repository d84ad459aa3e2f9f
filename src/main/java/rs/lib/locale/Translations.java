/*
 * Adds nothing to Translation; its static members are reached through this name too.
 */
package rs.lib.locale;

public class Translations extends Translation {
}
