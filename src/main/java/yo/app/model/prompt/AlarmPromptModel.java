/*
 * Drives the alarm prompt state: start opens it with result cleared, finish stores the choice,
 * closes and then signals the end.
 */
package yo.app.model.prompt;

import rs.lib.event.Signal;

/**
 * The prompt over a ringing alarm. onChange fires when it opens or closes, onFinish when the user
 * has chosen; result is then 1 for snooze or 2 for dismiss.
 */
public class AlarmPromptModel {
    public final Signal<Object> onChange = new Signal<>();
    public final Signal<Object> onFinish = new Signal<>();
    public int result;
    private boolean open;

    public void start() {
        result = 0;
        open = true;
        onChange.dispatch(null);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        onChange.dispatch(null);
    }

    public void finish(int result) {
        this.result = result;
        // close runs first, so onChange fires before onFinish and onFinish listeners already see
        // isOpen false and the result set.
        close();
        onFinish.dispatch(null);
    }
}
