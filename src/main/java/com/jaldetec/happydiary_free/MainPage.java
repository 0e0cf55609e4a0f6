/*
 * Works as a launcher trampoline: it finishes itself at once with no animation and starts Diary or
 * CalendarDiary based on the "ShowCalDiary" preference. The preference defaults to true, so a
 * fresh install opens the calendar, and Diary sets it to false when opened.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class MainPage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
        this.overridePendingTransition(0, 0);

        Intent i = new Intent();

        SharedPreferences prefs = getSharedPreferences("FirstStart",
                Activity.MODE_PRIVATE);
        boolean showCal = prefs.getBoolean("ShowCalDiary", true);

        if (!showCal) {                                                                   
            i.setClass(this, Diary.class);
        } else {
            i.setClass(this, CalendarDiary.class);
        }
        startActivity(i);
    }

}
