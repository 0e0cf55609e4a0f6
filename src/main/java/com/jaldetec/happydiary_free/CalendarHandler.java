/*
 * Forwards message 1, sent by DiaryUtils once diaries are loaded or the database is already open,
 * to CalendarDiary.refreshDiaries on the thread that created it.
 */
package com.jaldetec.happydiary_free;

import android.os.Handler;
import android.os.Message;

final class CalendarHandler extends Handler {
    final CalendarDiary diary;
    CalendarHandler(CalendarDiary diary) {
        super();
        this.diary = diary;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
        case 1:
            CalendarDiary.refreshDiaries(diary);
            break;
        }
    }
};
