package com.jaldetec.happydiary_free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Works as a ListView whose touch interception can be switched off through interceptTouches. When
 * the flag is false, every touch goes to the child rows, and the list never takes over a gesture
 * as a scroll. The shorter constructors pass on to the three-argument one, and the two-argument
 * form is the one layout inflation calls.
 */
public class MyListView extends ListView {
    
    
    public boolean interceptTouches = true;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptTouches) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }
}
