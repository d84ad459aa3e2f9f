/*
 * A text to show together with its display length code.
 */
package yo.host.ui.landscape.viewmodel.state;

public class Message {
    public final String text;
    /**
     * 0 short, 1 long.
     */
    public final int duration;

    public Message(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }
}
