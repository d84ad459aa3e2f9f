/*
 * Immutable progress flag with optional text; IN_PROGRESS and IDLE are shared instances that carry
 * no text.
 */
package yo.host.ui.landscape.viewmodel.state;

public class ProgressState {
    public static final ProgressState IN_PROGRESS = new ProgressState(true);
    public static final ProgressState IDLE = new ProgressState(false);
    public final boolean inProgress;
    public final String text;

    public ProgressState(boolean inProgress) {
        this(inProgress, null);
    }

    public ProgressState(boolean inProgress, String text) {
        this.inProgress = inProgress;
        this.text = text;
    }
}
