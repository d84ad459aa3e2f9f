/*
 * Holds location constants shared by the location model.
 */
package yo.lib.model.location;

public class Location {
    /**
     * Stands for the home location, whatever its id is.
     */
    public static final String ID_HOME = "#home";
}
