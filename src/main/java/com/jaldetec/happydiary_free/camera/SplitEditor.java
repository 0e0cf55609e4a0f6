/*
 * Implements SharedPreferences.Editor over a PreferenceStore by holding one editor for each of its
 * two SharedPreferences. Each put method asks PreferenceStore.isPrimaryKey which editor gets the
 * key, so reads must follow the same routing to find values. Changes stay pending in both editors
 * until commit or apply, which write the primary side first and then the secondary.
 */
package com.jaldetec.happydiary_free.camera;

import android.content.SharedPreferences;

import java.util.Set;

// Writes each key to one of two preference files; clear, remove and commit touch both.
final class SplitEditor implements SharedPreferences.Editor {
    /**
     * Store whose primaryPrefs and secondaryPrefs supply the two editors.
     */
    final PreferenceStore prefs;
    private SharedPreferences.Editor primaryEditor;
    private SharedPreferences.Editor secondaryEditor;

    SplitEditor(PreferenceStore prefs) {
        this.prefs = prefs;
        // Created once per SplitEditor; every later put, clear and remove is buffered in these
        // until commit or apply.
        primaryEditor = prefs.primaryPrefs.edit();
        secondaryEditor = prefs.secondaryPrefs.edit();
    }

    @Override
    public final SharedPreferences.Editor clear() {
        // Following SharedPreferences rules, each editor performs its clear first on commit,
        // whatever the call order of clear and puts.
        this.primaryEditor.clear();
        this.secondaryEditor.clear();
        return this;
    }

    @Override
    public final boolean commit() {
        // Both commits run even if the first fails, because the results are stored before being
        // combined; true only when both succeed.
        boolean primaryCommitted = this.primaryEditor.commit();
        boolean secondaryCommitted = this.secondaryEditor.commit();
        return primaryCommitted && secondaryCommitted;
    }

    @Override
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        // The same routing test is used by every put method: keys it accepts go only to the
        // primary file, all others only to the secondary.
        if (PreferenceStore.isPrimaryKey(key)) {
            this.primaryEditor.putBoolean(key, value);
        } else {
            this.secondaryEditor.putBoolean(key, value);
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(String key, float value) {
        if (PreferenceStore.isPrimaryKey(key)) {
            this.primaryEditor.putFloat(key, value);
        } else {
            this.secondaryEditor.putFloat(key, value);
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(String key, int value) {
        if (PreferenceStore.isPrimaryKey(key)) {
            this.primaryEditor.putInt(key, value);
        } else {
            this.secondaryEditor.putInt(key, value);
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(String key, long value) {
        if (PreferenceStore.isPrimaryKey(key)) {
            this.primaryEditor.putLong(key, value);
        } else {
            this.secondaryEditor.putLong(key, value);
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor putString(String key, String value) {
        if (PreferenceStore.isPrimaryKey(key)) {
            this.primaryEditor.putString(key, value);
        } else {
            this.secondaryEditor.putString(key, value);
        }
        return this;
    }

    @Override
    public final void apply() {
        // Asynchronous writes that report no result, unlike commit.
        this.primaryEditor.apply();
        this.secondaryEditor.apply();
    }

    @Override
    public final SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        if (PreferenceStore.isPrimaryKey(key)) {
            this.primaryEditor.putStringSet(key, values);
        } else {
            this.secondaryEditor.putStringSet(key, values);
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(String key) {
        // Not routed through isPrimaryKey: the key is removed from both editors.
        this.primaryEditor.remove(key);
        this.secondaryEditor.remove(key);
        return this;
    }
}
