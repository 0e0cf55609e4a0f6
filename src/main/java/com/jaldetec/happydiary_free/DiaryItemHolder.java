/*
 * Caches the child views of one inflated diary row; DiaryListAdapter stores it as the row's tag so
 * recycled rows reuse it without another findViewById.
 */
package com.jaldetec.happydiary_free;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DiaryItemHolder
{
    final DiaryListAdapter adapter;

    public DiaryItemHolder(DiaryListAdapter diaryListAdapter)
    {
        adapter = diaryListAdapter;
    }

    public TextView monthYear;
    public TextView day;
    public TextView week;
    public LinearLayout titleLayout;
    public TextView title;
    public ImageView image;
}
