package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ImageBrowseItemClickListener implements AdapterView.OnItemClickListener
{
    final ImageBrowse browse;

    ImageBrowseItemClickListener(ImageBrowse browse)
    {
        this.browse = browse;
    }

    /// AdapterView.OnItemClickListener ///

    /* Returns the title of the clicked image to the caller. */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Move the cursor to the clicked position.
        browse.imageCursor.moveToPosition(position);
        // Reads Title from the row just moved to, so the move must come first.
        String title = browse.imageCursor.getString(browse.imageCursor.getColumnIndex("Title"));
        Intent intent = new Intent();
        intent.putExtra("title", title);
        // The caller finds the title in the "title" extra.
        browse.setResult(Activity.RESULT_OK, intent);
        browse.finish();
    }
}
