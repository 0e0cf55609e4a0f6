/*
 * Positive-button handler for the delete dialog built by DiaryListAdapter.confirmDelete. It keeps
 * the entry id captured when the dialog was made and deletes that id through the adapter's
 * context, which must be a Diary.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class DeleteEntryListener implements DialogInterface.OnClickListener
{
    final DiaryListAdapter adapter;
    private final String entryId;

    DeleteEntryListener(DiaryListAdapter adapter, String entryId)
    {
        this.adapter = adapter;
        this.entryId = entryId;
    }

    /// DialogInterface.OnClickListener ///

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ((Diary) adapter.context).deleteDiary(entryId);
        // Runs after deleteDiary, so the redraw reflects whatever deleteDiary changed.
        adapter.notifyDataSetChanged();
    }
}
