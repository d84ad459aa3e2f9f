/*
 * Owns the one alarm prompt model and hands the same instance to every caller.
 */
package yo.app.model.prompt;

public class PromptController {
    private final AlarmPromptModel alarmPromptModel = new AlarmPromptModel();

    public AlarmPromptModel getAlarmPromptModel() {
        return alarmPromptModel;
    }
}
