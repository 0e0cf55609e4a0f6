/*
 * Long-click listener for one diary row that asks the adapter to confirm deleting the stored entry
 * id at the stored items index.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class EntryLongClickListener implements View.OnLongClickListener
{
    final DiaryListAdapter adapter;
    String entryId = null;
    int position = -1;

    EntryLongClickListener(DiaryListAdapter adapter, String entryId, int position)
    {
        this.adapter = adapter;
        this.entryId = entryId;
        this.position = position;
    }

    /// View.OnLongClickListener ///

    @Override
    public final boolean onLongClick(View view)
    {
        adapter.confirmDelete(entryId, position);
        // Returning true marks the long press as handled, so the view does not treat it as an
        // ordinary click as well.
        return true;
    }
}
