/*
 * Cache entry pairing a page index with its decoded bitmap.
 */
package com.jaldetec.happydiary_free.help;

import android.graphics.Bitmap;

final class PreviewEntry {
    int index;
    Bitmap bitmap;
    final Help help;

    PreviewEntry( Help help )
    {
        this.help = help;
    }
}
