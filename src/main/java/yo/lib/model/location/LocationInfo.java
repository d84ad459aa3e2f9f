/*
 * A location's id and name; its title is just the name.
 */
package yo.lib.model.location;

public class LocationInfo {
    public final String id;
    public final String name;

    public LocationInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String formatTitle() {
        return name;
    }
}
