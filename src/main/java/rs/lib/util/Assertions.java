/*
 * Adds nothing to Assert; its static checks are reached through this name too.
 */
package rs.lib.util;

public class Assertions extends Assert {
}
