/*
 * Shows a full-screen, untitled list of backgrounds and records which one the user taps, by its
 * position in itemIds, through ThemeHelper.
 */
package com.jaldetec.happydiary_free.theme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jaldetec.happydiary_free.R;

/**
 * Lists the backgrounds. A tap stores the choice and finishes with RESULT_OK, so the calling
 * screen applies it; Back leaves the choice unchanged.
 */
public class ThemeActivity extends Activity implements View.OnClickListener {

    /** One view per entry of ThemeHelper.backgrounds, in the same order. */
    private static final int[] itemIds = { R.id.theme_item0, R.id.theme_item1, R.id.theme_item2 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.theme);

        for (int id : itemIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void onClick(View view) {
        // The matched position is stored as is; a tap on a view not in itemIds leaves the screen
        // open and the choice unchanged.
        for (int i = 0; i < itemIds.length; i++) {
            if (view.getId() == itemIds[i]) {
                ThemeHelper.getInstance(this).setBackgroundIndex(i);
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
