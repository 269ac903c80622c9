package com.google.firebase.remoteconfig;

/**
 * Plain stand-in for the Firebase Remote Config settings (no server is reached).
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
