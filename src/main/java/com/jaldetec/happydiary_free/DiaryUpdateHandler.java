/*
 * Handles diary refresh messages on the Diary activity's handler thread. Message 1 clears the
 * shared entry list, walks all diary rows so isLastDiary can pick currentIndex, then either
 * creates the list adapter on that list and selects currentIndex, or tells an existing adapter to
 * redraw. Other message codes are ignored.
 */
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
        switch (msg.what)
        {
        // Code 1 is the only message acted on; every other value falls to default and does
        // nothing.
        case 1:
            if (!diary.diaryStore.getEntries().isEmpty())
                diary.diaryStore.getEntries().clear();
            if (DiaryUtils.getDiaryDatabase(diary) != null)
            {
                Cursor c = DiaryUtils.getDiaryDatabase(diary).queryAllDiaries();
                DiaryUtils.logDebug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<MSG_UPGRADE size = " + c.getCount());
                if (c != null && c.moveToFirst())
                {
                    do
                    {
                        // currentIndex ends as the cursor position of the last row for which
                        // isLastDiary returned true.
                        if (diary.isLastDiary(c))
                        {
                            // If no row matches, currentIndex keeps whatever value it had before
                            // this message.
                            diary.currentIndex = c.getPosition();
                        }
                    } while (c.moveToNext());
                }
                if (c != null)
                    c.close();
            }
            if (diary.listAdapter == null)
            {
                // The adapter wraps the same ArrayList object that diaryStore holds, so later
                // refreshes only clear and refill it and call notifyDataSetChanged.
                diary.listAdapter = new DiaryListAdapter(diary, diary.diaryStore.getEntries());
                if (diary.diaryList != null)
                    diary.diaryList.setAdapter(diary.listAdapter);
                // A negative currentIndex leaves the list's selection untouched.
                if (diary.currentIndex >= 0)
                    diary.diaryList.setSelection(diary.currentIndex);
            }
            else
                diary.listAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
