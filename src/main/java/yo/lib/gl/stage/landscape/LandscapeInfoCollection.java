/*
 * One shared registry of landscape infos by id: put replaces any info with the same id, and get
 * returns null for an id never put.
 */
package yo.lib.gl.stage.landscape;

import java.util.HashMap;
import java.util.Map;

public class LandscapeInfoCollection {
    private static final LandscapeInfoCollection instance = new LandscapeInfoCollection();
    private final Map<String, LandscapeInfo> infos = new HashMap<>();

    public static LandscapeInfoCollection geti() {
        return instance;
    }

    public LandscapeInfo get(String id) {
        return infos.get(id);
    }

    public void put(LandscapeInfo info) {
        infos.put(info.id, info);
    }
}
