/*
 * Click listener for one diary row; it keeps that row's entry id and opens it through
 * DiaryUtils.openDiary, using the adapter's context as the Diary.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class EntryClickListener implements View.OnClickListener
{
    final DiaryListAdapter adapter;
    String entryId = null;

    EntryClickListener(DiaryListAdapter adapter, String entryId)
    {
        this.adapter = adapter;
        this.entryId = entryId;
    }

    /// View.OnClickListener ///

    @Override
    public final void onClick(View view)
    {
        DiaryUtils.openDiary((Diary)adapter.context, entryId, true);
    }
}
