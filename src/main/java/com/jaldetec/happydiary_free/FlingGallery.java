package com.jaldetec.happydiary_free;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

final class FlingGallery extends Gallery
{
    public FlingGallery(ImageBrowse browse, Context context)
    {
        // Construct FlingGallery with no attributes.
        super(context, null);

        this.browse = browse;
    }

    final ImageBrowse browse;

    /// android.widget.Gallery ///

    // Fire KeyEvent handler to do the dispatch.
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY)
    {
        // Guard against null MotionEvent
        if ((e1 == null) || (e2 == null))
        {
            super.onFling(e1, e2, vX, vY);
        }
        else
        {
            // Each fling moves exactly one item, like a D-pad press. A rightward swipe goes to the
            // previous item and a leftward swipe to the next.
            onKeyDown((e2.getX() > e1.getX()) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }

        // The fling is always reported as handled, even when it fell back to super.
        return true;
    }
}
