/*
 * Clickable span that opens the feedback email chooser through DiaryUtils.sendFeedbackEmail;
 * showContactDialog places it over the contact address.
 */
package com.jaldetec.happydiary_free;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

final class EmailSpan extends ClickableSpan {
    private final Context context;
    EmailSpan(Context context) {
        super();
        this.context = context;
    }
    
    public final void onClick(View widget) {
        DiaryUtils.sendFeedbackEmail(context);
    }
    
};
