// Stand-in for the GL renderer's stage, which is not rebuilt: it keeps the UI atlases handed to it.
package rs.lib.display;

import java.util.ArrayList;
import java.util.List;

import rs.lib.gl.ui.UiAtlas;

public class Stage {
    public final List<UiAtlas> atlases = new ArrayList<>();
}
