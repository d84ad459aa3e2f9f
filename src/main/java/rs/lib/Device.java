/*
 * Detects once, through the UI mode service, whether the app runs on a television, and keeps the
 * answer in a static flag that stays false until init runs.
 */
package rs.lib;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class Device {
    public static boolean isTv;

    public static void init(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        isTv = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
