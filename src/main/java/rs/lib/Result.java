/*
 * An empty class with no fields or methods.
 */
package rs.lib;

public class Result {
}
