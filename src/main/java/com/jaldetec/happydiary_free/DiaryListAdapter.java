/*
 * Feeds the diary list one row per DiaryEntry, where each row shows the date, the formatted title
 * and a thumbnail taken from the entry's media rows in the diary database. Each bound row gets an
 * EntryClickListener to open the entry and an EntryLongClickListener that calls confirmDelete,
 * whose dialog passes a DeleteEntryListener that deletes through the Diary context and then
 * redraws the adapter. The items list is shared with its owner, so a change there shows up after
 * notifyDataSetChanged.
 */
package com.jaldetec.happydiary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * DiaryListAdapter extends BaseAdapter
 * and functions as the data adapter for the diary list.
 * <p/>
 */

public final class DiaryListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * When not null, holds Integer indexes into items; each list position is mapped through it,
     * and getCount then counts it instead of items.
     */
    private ArrayList filteredItems;
    Context context;
    /**
     * Indexed by Date.getMonth() and getDay(), which are zero-based, so month_name needs twelve
     * entries and week_name seven, starting on Sunday.
     */
    private String monthName[] = null;
    private String weekName[] = null;

    public DiaryListAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.items = items;
        filteredItems = null;
        if (filteredItems == null)
        {
            items.size();
        }
        else
        {
            filteredItems.size();
        }
        inflater = LayoutInflater.from(this.context);
        monthName = context.getResources().getStringArray(R.array.month_name);
        weekName = context.getResources().getStringArray(R.array.week_name);
    }

    /**
     * Walks every media row stored for the entry and keeps the preview of the last row whose type
     * is image, recording or video. For example, rows imageview then recordview return the audio
     * preview. A null path or type on any row returns null at once, even if earlier rows produced
     * a preview, and an unknown type leaves the previous preview in place.
     */
    private Bitmap loadThumbnail(int pos)
    {
        Bitmap bitmap = null;
        if (items != null)
        {
            if (DiaryUtils.getDiaryDatabase(context) != null)
            {
                Cursor cursor = DiaryUtils.getDiaryDatabase(context).findDiaryByName(((DiaryEntry)items.get(pos)).entryId);
                int count = cursor.getCount();
                if (cursor == null || count <= 0)
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    return bitmap;
                }
                cursor.moveToFirst();
                // Preview of the last media item; only used once every row was read.
                Bitmap lastBitmap = null;
                do
                {
                    String type = cursor.getString(cursor.getColumnIndex("MediaType"));
                    String path = cursor.getString(cursor.getColumnIndex("MediaPath"));
                    if (path == null)
                    {
                        cursor.close();
                        return bitmap;
                    }
                    // Stored paths may be relative; they get the current diary directory prepended
                    // unless they already contain it.
                    if (!path.contains(DiaryUtils.currentDiaryDir))
                    {
                        path = DiaryUtils.currentDiaryDir + path;
                    }
                    if (type == null)
                    {
                        cursor.close();
                        return bitmap;
                    }
                    if (type.equals("imageview"))
                    {
                        lastBitmap = PaperUtils.decodeBitmap(path, 0, 80);
                    }
                    else if (type.equals("recordview"))
                    {
                        try
                        {
                            // An OutOfMemoryError here is swallowed, so lastBitmap keeps whatever
                            // earlier rows set.
                            lastBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_preview);
                        }
                        catch (OutOfMemoryError e) {}
                    }
                    else if (type.equals("videoview"))
                    {
                        try
                        {
                            lastBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_preview);
                        }
                        catch (OutOfMemoryError e) {}
                    }
                }
                while (cursor.moveToNext());
                bitmap = lastBitmap;
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return bitmap;
    }

    /**
     * position indexes items directly, not the filtered list; getView passes the already mapped
     * index to the long-click listener for that reason.
     */
    protected final void confirmDelete(String entryId, int position)
    {
        String title;
        Date date = ((DiaryEntry)items.get(position)).date;
        // Date.getYear() counts from 1900, so a 2012 date gives 112 and then 2012.
        int year = date.getYear() + 1900;
        int month = date.getMonth();
        int day = date.getDate();
        Locale curLocale = Locale.getDefault();
        String lang = curLocale.getLanguage();
        // Chinese locales get year, month and day in that order with character suffixes; every
        // other language gets day, month name, year, e.g. "5 March 2012" if month_name holds
        // English names.
        if (lang.equals(Locale.CHINESE.getLanguage()))
        {
            title = context.getString(R.string.delete_alart, year + "\u5E74" + monthName[month] + day + "\u65E5");
        }
        else
        {
            title = context.getString(R.string.delete_alart, day + " " + monthName[month] + " " + year);
        }
        DeleteEntryListener listener = new DeleteEntryListener(this, entryId);
        (new AlertDialog.Builder(context)).setTitle(title).setPositiveButton(context.getString(R.string.alert_dialog_ok), listener).setNegativeButton(context.getString(R.string.alert_dialog_cancel), null).setCancelable(true).show();
    }

    /// BaseAdapter ///

    @Override
    public final int getCount()
    {
        return filteredItems == null ? items.size() : filteredItems.size();
    }

    @Override
    public final Object getItem(int position)
    {
        // With filteredItems [4, 7], position 1 returns items.get(7); getItemId likewise returns 7
        // instead of 1.
        return filteredItems != null ? items.get(((Integer) filteredItems.get(position)).intValue()) : items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return filteredItems != null ? ((Integer) filteredItems.get(position)).intValue() : position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        View result = null;
        // Positions at or past this count return null instead of a view.
        int count = filteredItems == null ? items.size() : filteredItems.size();
        DiaryItemHolder holder = null;
        if (position < count)
        {
            if (filteredItems != null)
            {
                // From here on position is the index into items, which is what the title update
                // and both listeners receive.
                position = ((Integer) filteredItems.get(position)).intValue();
            }
            items.get(position);
            // A null view means no recycled row is available, so a new row is inflated and its
            // holder attached; otherwise the holder from the tag is reused.
            if (view == null)
            {
                holder = new DiaryItemHolder(this);
                view = inflater.inflate(R.layout.diaryitem, null);
                holder.monthYear = (TextView)view.findViewById(R.id.mon_year);
                holder.day = (TextView)view.findViewById(R.id.day);
                holder.week = (TextView)view.findViewById(R.id.week);
                holder.titleLayout = (LinearLayout)view.findViewById(R.id.title_linear);
                holder.title = (TextView)view.findViewById(R.id.title);
                holder.image = (ImageView)view.findViewById(R.id.image);
                view.setTag(holder);
            }
            else
            {
                holder = (DiaryItemHolder)view.getTag();
            }
            if (items.get(position) != null)
            {
                Cursor cursor = DiaryUtils.getDiaryDatabase(context).findDiaryByName(((DiaryEntry)items.get(position)).entryId);
                cursor.getString(cursor.getColumnIndex("DiaryName"));
                ((Diary)context).updateDiaryTitle(position, cursor);
                if (cursor != null)
                {
                    // The cursor is closed only after updateDiaryTitle returns, so it must not
                    // keep it.
                    cursor.close();
                }
                Date date = ((DiaryEntry)items.get(position)).date;
                int year = date.getYear() + 1900;
                int month = date.getMonth();
                int day = date.getDate();
                int week = date.getDay();
                holder.monthYear.setText(monthName[month] + " " + year);
                holder.day.setText(String.valueOf(day));
                holder.week.setText(weekName[week]);
                PaperUtils.applyFormat(context, holder.title, ((DiaryEntry)items.get(position)).title);
                // The thumbnail is reloaded from the database and decoded on every bind, with
                // nothing cached between calls.
                holder.image.setImageBitmap(loadThumbnail(position));
            }
            // New listeners are set on every bind, so a recycled row always carries the id of the
            // entry it now shows.
            view.setOnClickListener(new EntryClickListener(this, ((DiaryEntry)items.get(position)).entryId));
            view.setOnLongClickListener(new EntryLongClickListener(this, ((DiaryEntry)items.get(position)).entryId, position));
            result = view;
        }
        return result;
    }
}
