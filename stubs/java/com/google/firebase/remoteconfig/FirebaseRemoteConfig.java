// Stand-in for Firebase Remote Config, which no registry here serves. Nothing is ever fetched,
// so, as the real client does for a key without a value, getString answers "".
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
