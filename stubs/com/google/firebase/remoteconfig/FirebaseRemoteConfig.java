/* Stand-in for Firebase Remote Config (not served here): only the members the app calls. */
package com.google.firebase.remoteconfig;

/**
 * The values published for this app: a run or test sets one with the system property
 * "firebase.remoteconfig.KEY". A key with no value reads as static (source VALUE_SOURCE_STATIC).
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = System.getProperty("firebase.remoteconfig." + key);
        return new FirebaseRemoteConfigValue(value == null ? "" : value, value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_REMOTE);
    }
}
