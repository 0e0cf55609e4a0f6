/*
 * Holds diary entries in one ArrayList that is handed out by reference through getEntries, so
 * callers such as DiaryUpdateHandler clear and refill the very list that a DiaryListAdapter built
 * on it reads.
 */
package com.jaldetec.happydiary_free;

import android.content.Context;

import java.util.ArrayList;

/**
 * A list of diary entries.
 * <p/>
 */
public final class DiaryEntryList
{
    Context context;
    private ArrayList entries;

    public DiaryEntryList(Context context)
    {
        entries = new ArrayList();
        this.context = context;
    }

    public final DiaryEntry getEntry(int position)
    {
        // Negative positions give null, but a position at or past the size still throws from
        // ArrayList.get.
        return position < 0 ? null : (DiaryEntry) entries.get(position);
    }

    public final ArrayList getEntries()
    {
        return entries;
    }

    public final void addEntry(DiaryEntry entry)
    {
        // Null entries are dropped silently, so the list never holds null from these two methods.
        if (entry != null)
        {
            entries.add(entry);
        }
    }

    public final void insertEntry(DiaryEntry entry, int position)
    {
        if (entry != null)
        {
            entries.add(position, entry);
        }
    }
}
