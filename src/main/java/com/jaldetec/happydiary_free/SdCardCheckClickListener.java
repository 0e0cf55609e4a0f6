/*
 * Add-entry click handler for Diary. A zero result from checkDiskSpace creates an entry keyed by
 * today's date, a positive one reports a full card and a negative one reports an unmounted card.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class SdCardCheckClickListener implements android.view.View.OnClickListener
{
    final Diary diary;

    SdCardCheckClickListener(Diary diary)
    {
        this.diary = diary;
    }

    /// View.OnClickListener ///

    /** Opens the entry only when the SD card is usable. */
    @Override
    public final void onClick(View view)
    {
        int errCode = DiaryUtils.checkDiskSpace();
        if (errCode == 0)
        {
            String id = DiaryUtils.getTodayKey();
            Diary.addNewDiary(diary, id);
        }
        else if (errCode > 0)
        {
            DiaryUtils.showMessageDialog(diary.getString(R.string.sdcard_full), diary);
        }
        else if(errCode < 0)
        {
            DiaryUtils.showMessageDialog(diary.getString(R.string.sdcard_mount), diary);
        }
    }
}
