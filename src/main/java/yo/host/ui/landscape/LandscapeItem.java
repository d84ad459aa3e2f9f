/*
 * Names one landscape in a list by its id.
 */
package yo.host.ui.landscape;

public class LandscapeItem {
    public final String id;

    public LandscapeItem(String id) {
        this.id = id;
    }
}
