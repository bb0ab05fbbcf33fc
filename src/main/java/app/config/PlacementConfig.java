/*
 * Reads integer placement values from Remote Config, giving the caller's default for keys that
 * have no value at all.
 */
package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * The ad placement values (AdPlacement keys), from Firebase Remote Config. A key that has no value
 * there gives the caller's default.
 */
public class PlacementConfig {
    private final FirebaseRemoteConfig remoteConfig;

    public PlacementConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public int getInt(String key, int defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }
        // The long is narrowed to int, keeping only the low 32 bits: 4294967297 gives 1.
        return (int) value.asLong();
    }
}
