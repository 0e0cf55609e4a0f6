package com.jaldetec.happydiary_free;

import android.graphics.Bitmap;

final class ImageCacheEntry
{
    final ImageBrowse browse;

    // Current cached bitmap.
    Bitmap bitmap;

    // Adapter position of the cached bitmap.
    int position;

    ImageCacheEntry(ImageBrowse browse)
    {
        this.browse = browse;

        bitmap = null;
        // -1 means no adapter position has been assigned yet.
        position = -1;
    }
}
