// Stand-in for Firebase Remote Config, which is not served. Its server is a properties file named
// by the system property "remote.config.file"; nothing is built in. fetch() reads the file unless
// the last fetch is younger than the cache expiration; activateFetched() makes the fetched values
// active; the getters read the active ones (0, false, "" for a missing key).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Properties fetched;
    private long fetchTime;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchTime < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        String file = System.getProperty("remote.config.file");
        if (file == null) {
            return Tasks.forException(new IOException("no remote config server: remote.config.file is not set"));
        }
        Properties values = new Properties();
        try (InputStream input = new FileInputStream(file)) {
            values.load(input);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        fetchTime = now;
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        // Also true on repeated calls without a new fetch, unlike the library, which then returns
        // false.
        active = fetched;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts here; the library also accepts values such as 1, yes
        // and on.
        return Boolean.parseBoolean(getString(key).trim());
    }
}
