/*
 * ScrollView whose scrolling can be switched off with the public scrollEnabled flag. While the
 * flag is false, it neither intercepts touches from children nor handles touches itself, so
 * children get every gesture and the content does not scroll.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
	public boolean scrollEnabled = true;
	
	public MyScrollView(Context context)
	{
		this(context, null);
	}
	
	public MyScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(scrollEnabled)
			return super.onInterceptTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// A touch no child consumed comes here, so it is kept from scrolling too.
		if(scrollEnabled)
			return super.onTouchEvent(ev);
		return false;
	}

}
