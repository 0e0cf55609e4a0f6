/*
 * Gallery selection listener that frees cached bitmaps once their positions scroll away. On each
 * selection it reads the visible range and drops every ImageBrowse.bitmapCache entry outside it.
 */
package com.jaldetec.happydiary_free;

import android.view.View;
import android.widget.AdapterView;

final class ImageRecycleListener implements AdapterView.OnItemSelectedListener
{
    final ImageBrowse browse;

    ImageRecycleListener(ImageBrowse browse)
    {
        this.browse = browse;
    }

    /// AdapterView.OnItemSelectedListener ///

    /*
     * Recycles cached bitmaps that are outside the visible range.
     */
    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        int start = browse.gallery.getFirstVisiblePosition();
        int end   = browse.gallery.getLastVisiblePosition();
        DiaryUtils.logDebug("first is " + start + " last is " + end);
        // j advances only when an entry is kept, because remove(j) shifts the next entry into slot
        // j. With visible range 3 to 5, positions 3 to 6 stay and 2 or 7 are recycled; null
        // entries always stay.
        for (int j = 0; j < browse.bitmapCache.size();)
        {
            ImageCacheEntry entry = (ImageCacheEntry) browse.bitmapCache.get(j);
            // One position beyond the last visible position is still kept.
            if (entry == null || (entry.position >= start && entry.position <= end + 1))
            {
                ++j;
            }
            else
            {
                if (entry.bitmap != null)
                {
                    // Recycling before removal frees the pixel memory at once rather than waiting
                    // for the entry to be collected.
                    entry.bitmap.recycle();
                    entry.bitmap = null;
                }
                browse.bitmapCache.remove(j);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent)
    {
    }
}
