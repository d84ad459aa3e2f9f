/*
 * Keeps the parameters in a static bundle shared by every instance: apply merges keys, a later
 * value replacing an earlier one, and toBundle hands out a copy.
 */
package yo.host.stats.data;

import android.os.Bundle;

/**
 * Analytics parameters that go to the landscape editor with a request and come back with its
 * result.
 */
public class ExtraParams {
    private static final Bundle params = new Bundle();

    public void apply(Bundle bundle) {
        params.putAll(bundle);
    }

    /**
     * A copy of the parameters, or null when there are none.
     */
    public Bundle toBundle() {
        return params.isEmpty() ? null : new Bundle(params);
    }
}
