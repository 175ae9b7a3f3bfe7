// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings. The stand-in's fetch is
// never throttled, so no setting is kept.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        /**
         * Flag discarded; Firebase keeps it in the settings.
         */
        public Builder setDeveloperModeEnabled(boolean developerMode) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
