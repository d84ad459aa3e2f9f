/*
 * The base type of the values passed to listeners; it carries no data itself.
 */
package rs.lib.event;

public class Event {
}
