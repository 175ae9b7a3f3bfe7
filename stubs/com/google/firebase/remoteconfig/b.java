// Stand-in for Firebase's FirebaseRemoteConfigSettings under the obfuscated name the code writes
// (com.google.firebase.remoteconfig.b); its builder is b.a: a(boolean) sets developer mode, a() builds. The
// stand-in's fetch is never throttled, so no setting is kept.
package com.google.firebase.remoteconfig;

public class b {
    private b() {
    }

    public static class a {
        public a a(boolean developerMode) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
