/*
 * Restores the request button's text colour after ColorFlashClickListener's 500 ms delay. It uses
 * the same value Password uses as its enabled colour.
 */
package com.jaldetec.happydiary_free;

import android.widget.TextView;

final class ColorResetRunnable
implements Runnable
{

    public final void run()
    {
        ((TextView)owner.page.requestButton).setTextColor(-10538230);
    }

    ColorResetRunnable(ColorFlashClickListener listener)
    {
        super();
        owner = listener;
    }

    final ColorFlashClickListener owner;
}
