/*
 * Clickable span in the free-version dialog that opens the app's store page.
 */
package com.jaldetec.happydiary_free;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

final class FreeVersionLinkSpan extends ClickableSpan {
    
    private final Context context;
    FreeVersionLinkSpan(Context context) {
        super();
        this.context = context;
    }

    public final void onClick(View widget) {
        DiaryUtils.openMarketPage(context);
        // Closes the dialog that showFreeVersionDialog stored, if one is still recorded.
        if (DiaryUtils.freeVersionDialog != null) {
            DiaryUtils.freeVersionDialog.dismiss();
        }
    }
};
