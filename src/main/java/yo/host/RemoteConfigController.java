/*
 * Keeps Firebase Remote Config values refreshed on an hourly schedule and exposes typed lookups
 * plus derived flags for app updates, discounts, background downloads and the network lock. start
 * fetches at once when the fetch time persisted in GeneralOptions is zero, older than the
 * interval, or forceRefresh is set. It then creates a Timer whose delay is recomputed from that
 * persisted time after every tick. Each fetch records the time in memory and in GeneralOptions. On
 * success it activates the values, fires configChanged and pushes derived settings to
 * NetworkAccess and the location manager. start must run before any tick, because
 * scheduleNextUpdate uses updateTimer.
 */
package yo.host;

import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

import rs.lib.Library;
import rs.lib.Logger;
import rs.lib.android.util.AndroidUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.network.NetworkAccess;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;
import yo.host.model.options.GeneralOptions;

public class RemoteConfigController {
    /**
     * 3600000 ms is one hour between scheduled fetches.
     */
    private static long updateIntervalMs = 3600000;

    /**
     * (3600000 - 300000) / 1000 = 3300 s, five minutes shorter than the interval, so the cache has
     * always expired when the timer fetches again. max keeps the value non-negative for intervals
     * under five minutes.
     */
    private static long cacheExpirationSeconds = Math.max(0, (updateIntervalMs - 300000) / 1000);

    /**
     * When true, start always fetches, cache expiration drops to 0, the next update comes after 30
     * s, and the debug frequency guard is skipped.
     */
    public static boolean forceRefresh = false;

    private FirebaseRemoteConfig remoteConfig;

    private Timer updateTimer;

    /**
     * In-memory time of this instance's last fetch, 0 until the first one. Only the debug guard
     * reads it; scheduling uses the persisted value.
     */
    private long lastFetchTime;

    public Signal<Object> configChanged = new Signal<>();

    /**
     * Fetching before rescheduling matters: fetchNow writes the new persisted time, so
     * scheduleNextUpdate then computes about one full interval.
     */
    private EventListener timerListener = new EventListener() {

        @Override
        public void onEvent(Object event) {
            tick((Event) event);
        }
        
        public void tick(Event event) {
            Logger.log("RemoteConfigController.tick()");
	        fetchNow();
	        scheduleNextUpdate();
        }
    };

    public RemoteConfigController() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void start() {
        long now = TimeUtil.currentTimeMillis();

        long lastFetch = GeneralOptions.getRemoteConfigFetchTime();
        // Example: a stored time 70 minutes old gives 4200000 > 3600000, so a fetch runs; one 20
        // minutes old waits for the timer.
        if (lastFetch == 0 || now - lastFetch > updateIntervalMs || forceRefresh) {
            fetchNow();
        }

        updateTimer = new Timer(updateIntervalMs);
        updateTimer.onTick.add(timerListener);
        scheduleNextUpdate();
    }

    private void scheduleNextUpdate() {
        long now = TimeUtil.currentTimeMillis();

        long delay;

        long lastFetch = GeneralOptions.getRemoteConfigFetchTime();
        if (lastFetch != 0) {
            // Example: last fetch 20 minutes ago gives 3600000 - 1200000 = 2400000 ms. An overdue
            // time goes negative and becomes 60000 below.
            delay = lastFetch + updateIntervalMs - now;
        } else {
            Logger.error("RemoteConfigController.scheduleNextUpdate(), lastFetchTime is null");
            delay = updateIntervalMs;
        }

        if (forceRefresh) {
            // forceRefresh overrides the computed delay, and the negative check that follows
            // cannot change 30000.
            delay = 30000;
        }

        if (delay < 0) {
            delay = 60000;
        }

        updateTimer.setDelay(delay);
        updateTimer.stop();
        updateTimer.start();
    }

    public boolean isReleaseUpdateAvailable() {
        // Firebase returns 0 for an undefined long key, so a missing key never reports an update.
        return AndroidUtil.getVersionCode(Library.getInstance().getContext()) < getLong("release_version_code");

    }

    public boolean isMandatoryUpdateAvailable() {
        return AndroidUtil.getVersionCode(Library.getInstance().getContext()) < getLong("mandatory_version_code");
    }

    private void fetchNow() {
        fetchConfig(null);
    }

    private void fetchConfig(final Runnable callback) {
        long now = TimeUtil.currentTimeMillis();
        if (lastFetchTime != 0) {
            long lastFetchAge = now - lastFetchTime;
            // In debug builds, two fetches within 3000000 ms (50 minutes) throw unless
            // forceRefresh is set. The message shows the age in whole minutes.
            if (lastFetchAge < 3000000 && Logger.isDebug && !forceRefresh) {
                throw new RuntimeException("Remote config is fetched too much frequently, lastFetchAge=" + lastFetchAge / 60000 + " min, lastFetchTime=" + lastFetchTime + ", updateTimer.delay=" + updateTimer.getDelay());
            }
        }
        // The time is recorded before the asynchronous fetch finishes, so a failed fetch also
        // postpones the next one by a full interval.
        lastFetchTime = now;
        GeneralOptions.setRemoteConfigFetchTime(now);
        long cacheExpiration = cacheExpirationSeconds;
        if (forceRefresh) {
            cacheExpiration = 0;
        }
        Logger.log("cacheExpiration=" + cacheExpiration);

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Logger.log("Remote config fetch succeeded");
                    // Values are activated before configChanged fires, so listeners reading
                    // through getString, getLong or getBoolean see the new config.
                    remoteConfig.activateFetched();
                    configChanged.dispatch(null);
                    NetworkAccess.setLocked(isInternetAccessLocked());
                    Host.geti().getModel().getLocationManager().setTransientWeatherRadiusMeters(getLong("transient_weather_radius_meters"));
                } else {
                    Logger.warn("Remote config fetch failed");
                }
                // The callback runs after both success and failure.
                if (callback != null) {
                    callback.run();
                }


            }
        });
    }

    public boolean hasDiscount() {
        return getDiscountPercent() != 0;
    }

    /**
     * Subscribers read a separate key, so the two audiences can have different discounts.
     */
    public long getDiscountPercent() {
        String keyName = "discount_percent";
        if (Host.geti().getModel().getLicenseManager().hasSubscription()) {
            keyName = "subscription_discount_percent";
        }
        return getLong(keyName);
    }

    public String getDiscountSaleKey() {
        if (!hasDiscount()) {
            return null;
        }
        Date date = new Date();
        // Date.getMonth is zero-based and getYear counts from 1900, so the third month of year Y
        // yields "discountSale_2/Y". The key changes every month.
        return "discountSale_" + date.getMonth() + "/" + (date.getYear() + 1900);
    }

    public boolean isBackgroundDownloadForbidden() {
        long sinceApi = remoteConfig.getLong("aggressive_background_download_forbidden_since_android_api");
        // A value of 0 or a missing key disables the rule. Example: 29 forbids on API 29 and
        // later.
        return sinceApi > 0 && Build.VERSION.SDK_INT >= sinceApi;
    }

    public boolean isInternetAccessLocked() {
        int versionCode = AndroidUtil.getVersionCode(Host.geti().getContext());
        long lockVersion = remoteConfig.getLong("internet_access_lock_before_version_code");
        return remoteConfig.getBoolean("internet_access_lock") || versionCode < lockVersion;
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    public boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }
}
