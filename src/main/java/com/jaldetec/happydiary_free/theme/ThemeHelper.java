/*
 * Keeps one helper per application context and stores the chosen background's index in the private
 * "FirstStart" preferences under "Theme Background". ThemeActivity writes the index, and
 * getBackgroundResource maps it back to a drawable id.
 */
package com.jaldetec.happydiary_free.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldetec.happydiary_free.R;

/**
 * Holds the background chosen in ThemeActivity. The screens set getBackgroundResource() on their
 * root layout.
 */
public final class ThemeHelper {

    /** The backgrounds ThemeActivity offers, in its order; the first is the default. */
    static final int[] backgrounds = { R.drawable.theme_bg0, R.drawable.theme_bg1, R.drawable.theme_bg2 };

    private static ThemeHelper instance = null;

    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context;
    }

    /** Created on first use; a new application context gets a new helper. */
    public static ThemeHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares by identity with the application context, so calls from different activities of
        // one process share one helper.
        if (instance == null || instance.context != appContext) {
            instance = new ThemeHelper(appContext);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE);
    }

    /** The chosen background's drawable id; the default while none is stored. */
    public int getBackgroundResource() {
        int index = getPreferences().getInt("Theme Background", 0);
        // A stored index outside the array, such as 5 or -1, falls back to 0 rather than throwing
        // ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= backgrounds.length) {
            index = 0;
        }
        return backgrounds[index];
    }

    /** Stores the index of the chosen background. */
    void setBackgroundIndex(int index) {
        // commit writes synchronously, so a read right after ThemeActivity finishes already sees
        // the new index.
        getPreferences().edit().putInt("Theme Background", index).commit();
    }
}
