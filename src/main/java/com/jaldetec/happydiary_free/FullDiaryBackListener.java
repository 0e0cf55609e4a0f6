/*
 * Click listener that sends a view click to the FullDiary's onBackPressed, so an on-screen button
 * behaves like the back key.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class FullDiaryBackListener implements View.OnClickListener
{
    final FullDiary diary;

    FullDiaryBackListener(FullDiary diary)
    {
        this.diary = diary;
    }

    /// View.OnClickListener ///

    /** Click Listener for going back. */
    @Override
    public final void onClick(View view)
    {
        diary.onBackPressed();
    }
}
