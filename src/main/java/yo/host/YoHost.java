/*
 * Concrete host; getInstance casts the shared Host instance to this type.
 */
package yo.host;

import android.content.Context;

public class YoHost extends Host {
    public YoHost(Context context) {
        super(context);
    }

    public static YoHost getInstance() {
        return (YoHost) geti();
    }
}
