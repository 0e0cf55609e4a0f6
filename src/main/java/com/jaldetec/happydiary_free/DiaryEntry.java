package com.jaldetec.happydiary_free;

import java.util.Date;

/**
 * DiaryEntry holds info about one entry.
 * <p/>
 */
public final class DiaryEntry
{
    /**
     * All fields start as null. DiaryListAdapter reads date, so date must be set before the entry
     * is shown.
     */
    String entryId;
    String title;
    Date date;

    public DiaryEntry()
    {
        entryId = null;
        title = null;
        date = null;
    }
}
