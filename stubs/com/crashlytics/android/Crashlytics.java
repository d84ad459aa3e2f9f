// Stand-in for Crashlytics, which is not served: exceptions are logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable e) {
        Log.e("Crashlytics", "logException", e);
    }
}
