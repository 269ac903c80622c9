/*
 * Wraps Firebase Remote Config behind a lazily created singleton. Each public call first runs
 * initRemoteConfig, which builds the client once with XML defaults and tries again on a later call
 * if setup threw. fetchRemoteConfig requests values cached for up to an hour; on success they are
 * activated and an EventBus event tells subscribers to re-read. shouldAskBuyPro reads the current
 * value, which is the default until a fetch is activated.
 */
package com.bribelia.mp3player.utils;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;

import org.greenrobot.eventbus.EventBus;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    private FirebaseRemoteConfig remoteConfig;

    private boolean initRemoteConfig() {
        if (remoteConfig != null) return true;
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Set remoteConfig settings
            FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(remoteConfigSettings);
            // Set default Remote Config parameter values.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            remoteConfig = null;
            // Clearing the field makes the next call retry setup instead of using a
            // half-configured client.
            return false;
        }
    }

    public void fetchRemoteConfig(Activity activity) {
        if (!initRemoteConfig()) {
            return;
        }
        // cache expiration in seconds
        long cacheExpiration = 3600;
        // Tied to the activity, so the listener is dropped if the activity stops before the fetch
        // finishes.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, task -> onFetchComplete(task));
    }

    private void onFetchComplete(Task task) {
        if (task.isSuccessful()) {
            // Fetched values take effect only after activation, so the event is posted after it.
            remoteConfig.activateFetched();
            DebugLog.loge("Firebase remote config fetch success.");

            EventBus.getDefault().post(EventType.FIREBASE_CONFIG_LOADED);
        } else {
            DebugLog.logd("Firebase remote config fetch fail.");
        }
    }

    public boolean shouldAskBuyPro() {
        // True only when ask_buy_pro is exactly 1; 0, 2 or a failed setup give false.
        return (initRemoteConfig() && remoteConfig.getLong("ask_buy_pro") == 1);
    }
}
