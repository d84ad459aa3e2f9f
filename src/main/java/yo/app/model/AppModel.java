/*
 * Holds the app-side model; its only member is the prompt controller.
 */
package yo.app.model;

import yo.app.model.prompt.PromptController;

public class AppModel {
    public final PromptController promptController = new PromptController();
}
