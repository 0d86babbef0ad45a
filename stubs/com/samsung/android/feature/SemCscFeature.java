package com.samsung.android.feature;

/**
 * Stand-in for the device's carrier (CSC) feature flags: the Java system property of the same
 * name, or the default when it is not set.
 */
public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public Boolean getBoolean(String tag, boolean defValue) {
        String value = System.getProperty(tag);
        return value == null ? defValue : Boolean.valueOf(value);
    }
}
