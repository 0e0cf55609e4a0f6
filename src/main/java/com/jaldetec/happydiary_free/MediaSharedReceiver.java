/*
 * Broadcast receiver for FullDiary: when storage becomes shared, it releases the paper switcher's
 * content and shows the SD card dialog; other actions are ignored.
 */
package com.jaldetec.happydiary_free;

import android.content.Context;
import android.content.Intent;

final class MediaSharedReceiver extends android.content.BroadcastReceiver
{
    final FullDiary diary;

    MediaSharedReceiver(FullDiary diary)
    {
        this.diary = diary;
    }

    /// android.content.BroadcastReceiver ///

	@Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED))
        {
            DiaryUtils.logDebug("wmtest******** fulldiary receiver");
            diary.paperSwitcher.release();
            DiaryUtils.showSdcardDialog(diary);
        }
    }
}
