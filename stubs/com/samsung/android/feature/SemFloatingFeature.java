package com.samsung.android.feature;

/**
 * Stand-in for the device's floating feature flags: a flag is on only when the Java system
 * property of the same name is "true".
 */
public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String tag) {
        return Boolean.getBoolean(tag);
    }
}
