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
        // Clicks are ignored while Diary.reloadFlag is set. setReloadFlag() runs before openCalendar().
        if (!Diary.reloadFlag)
        {
            Diary.setReloadFlag();
            diary.openCalendar();
        }
    }
}
