/*
 * Handles taps on InitPage's request button by flashing the button's text colour, scheduling the
 * colour reset, and opening the question dialog.
 */
package com.jaldetec.happydiary_free;

import android.view.View;
import android.widget.TextView;

final class ColorFlashClickListener
implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        ((TextView)page.requestButton).setTextColor(-4808071);
        // ColorResetRunnable restores the colour 500 ms later on the page's handler.
        page.handler.postDelayed(new ColorResetRunnable(this), 500L);
    	InitPage.showQuestionDialog(page,page);
    }

    ColorFlashClickListener(InitPage initPage)
    {
        super();
        page = initPage;
    }

    final InitPage page;
}
