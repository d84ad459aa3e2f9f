/*
 * Immutable landscape description keyed by its id.
 */
package yo.lib.gl.stage.landscape;

public class LandscapeInfo {
    public final String id;

    public LandscapeInfo(String id) {
        this.id = id;
    }
}
