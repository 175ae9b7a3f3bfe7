// Stand-in for Firebase's FirebaseRemoteConfig under the obfuscated name the code writes
// (com.google.firebase.remoteconfig.a): a() is getInstance, a(b) setConfigSettings, a(long) fetch, b()
// activateFetched, a(String) getLong. The stand-in's server holds no parameters, so a fetch brings none and every
// key reads as the default 0 (no newer app version).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final a instance = new a();

    private Map<String, Long> fetched = null;
    private Map<String, Long> active = new HashMap<>();

    private a() {
    }

    public static a a() {
        return instance;
    }

    public void a(b settings) {
    }

    public Task<Void> a(long cacheExpirationSeconds) {
        fetched = new HashMap<>();
        return Task.forResult(null);
    }

    public boolean b() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public long a(String key) {
        Long value = active.get(key);
        return value == null ? 0L : value;
    }
}
