// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig. The stand-in's server holds no
// parameters, so a fetch brings none and every key reads as the default 0 (no newer app version).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, Long> fetched = null;
    private Map<String, Long> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Ignored, unlike Firebase, which applies these settings.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Completes at once without any network, unlike Firebase.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = new HashMap<>();
        return Task.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public long getLong(String key) {
        Long value = active.get(key);
        return value == null ? 0L : value;
    }
}
