package com.jaldetec.happydiary_free;

import android.database.Cursor;
import android.os.Message;

final class DiaryUpdateHandler extends android.os.Handler
{
    final Diary diary;

    DiaryUpdateHandler(Diary diary)
    {
        this.diary = diary;
    }

    /// android.os.Handler ///

    @Override
    public final void handleMessage(Message msg)
    {
        // Only what == 1 is handled. Every other message is ignored.
        switch (msg.what)
        {
        case 1:
            // The list is rebuilt from the database each time, so existing entries are cleared
            // first.
            if (!diary.entryList.getEntries().isEmpty())
                diary.entryList.getEntries().clear();
            if (DiaryUtils.getDiaryDatabase(diary) != null)
            {
                Cursor c = DiaryUtils.getDiaryDatabase(diary).queryAllDiaries();
                DiaryUtils.logDebug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<MSG_UPGRADE size = " + c.getCount());
                if (c != null && c.moveToFirst())
                {
                    do
                    {
                        // selectedPosition ends as the cursor position of the last row for which
                        // loadEntry returned true.
                        if (diary.loadEntry(c))
                        {
                            diary.selectedPosition = c.getPosition();
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
            // The adapter is created once and shares the entries list. Later messages only notify
            // it that the list changed.
            if (diary.adapter == null)
            {
                diary.adapter = new DiaryListAdapter(diary, diary.entryList.getEntries());
                if (diary.listView != null)
                    diary.listView.setAdapter(diary.adapter);
                // A negative selectedPosition leaves the list's selection untouched.
                if (diary.selectedPosition >= 0)
                    diary.listView.setSelection(diary.selectedPosition);
            }
            else
                diary.adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
