package com.jaldetec.happydiary_free.paper.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jaldetec.happydiary_free.FullDiary;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void scratch() {
        FullDiary a = Robolectric.setupActivity(FullDiary.class);
        shadowMainLooper().idle();
        View rec = a.findViewById(R.id.recordButton);
        System.out.println("rec=" + rec + " shown=" + (rec == null ? "" : rec.isShown()));
        rec.performClick();
        shadowMainLooper().idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog " + d);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        dump(a.getWindow().getDecorView(), "");
    }
}
