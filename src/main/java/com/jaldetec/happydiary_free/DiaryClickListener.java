package com.jaldetec.happydiary_free;

import android.view.View;

final class DiaryClickListener implements android.view.View.OnClickListener
{
    final Diary diary;

    DiaryClickListener(Diary diary)
    {
        this.diary = diary;
    }

    /// View.OnClickListener ///

    @Override
    public final void onClick(View view)
    {
        // Clicks are ignored while Diary.switching is set. setSwitching() runs before openCalendar().
        if (!Diary.switching)
        {
            Diary.setSwitching();
            diary.openCalendar();
        }
    }
}
