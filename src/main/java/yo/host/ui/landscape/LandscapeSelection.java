/*
 * Carries the selected landscape id, fixed when built, and whether discovery has been shown.
 */
package yo.host.ui.landscape;

public class LandscapeSelection {
    public boolean discoveryShown;
    private final String selectedLandscapeId;

    public LandscapeSelection(String selectedLandscapeId) {
        this.selectedLandscapeId = selectedLandscapeId;
    }

    public String getSelectedLandscapeId() {
        return selectedLandscapeId;
    }
}
