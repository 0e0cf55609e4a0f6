/*
 * Pairs two SharedPreferences files and decides by key which one a setting belongs in.
 */
package com.jaldetec.happydiary_free.camera;

import android.content.SharedPreferences;

/**
 * Two preference files: keys shared by all cameras go to the primary one, every other key to the
 * secondary one. SplitEditor writes to both.
 */
public final class PreferenceStore {
    final SharedPreferences primaryPrefs;
    final SharedPreferences secondaryPrefs;

    public PreferenceStore(SharedPreferences primaryPrefs, SharedPreferences secondaryPrefs) {
        this.primaryPrefs = primaryPrefs;
        this.secondaryPrefs = secondaryPrefs;
    }

    /**
     * Only the camera id key counts as primary, so every other key, including an unknown one, goes
     * to the secondary file; a null key throws.
     */
    static boolean isPrimaryKey(String key) {
        return key.equals("pref_camera_id_key");
    }
}
