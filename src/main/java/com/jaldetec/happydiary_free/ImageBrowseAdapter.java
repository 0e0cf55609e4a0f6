/*
 * Binds each image row of the browse gallery: it reads the stored image path, loads the bitmap
 * through ImageBrowse.loadBitmap keyed by cursor position, and shows either that bitmap or an
 * error image. When the file is gone from disk the database marks the image missing, and the
 * standard column mapping is then applied by SimpleCursorAdapter.
 */
package com.jaldetec.happydiary_free;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import java.io.File;

final class ImageBrowseAdapter extends SimpleCursorAdapter
{
    final ImageBrowse browse;

    public ImageBrowseAdapter(ImageBrowse browse, Context context, Cursor cursor, String[] from, int[] to)
    {
        super(context, R.layout.image_browse_item, cursor, from, to);
        this.browse = browse;
        // The context must be an ImageBrowse, or this cast throws.
        activity = (ImageBrowse) context;
    }

    ImageBrowse activity;

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        DiaryUtils.logDebug("bindView pos is " + cursor.getPosition());
        String filePath = cursor.getString(cursor.getColumnIndex("ImagePath"));
        // Rows with a null or empty path are skipped entirely, including the superclass binding,
        // so the view keeps whatever it showed before.
        if (filePath != null && !filePath.equals(""))
        {
            if (!filePath.contains(DiaryUtils.currentDiaryDir))
                filePath = DiaryUtils.currentDiaryDir + filePath;
            DiaryUtils.logDebug("bindView img path " + filePath);
            Bitmap bitmap = activity.loadBitmap(cursor.getPosition(), filePath);
            // A failed load shows the error image centred. The path is marked missing only when
            // the file no longer exists, not when decoding alone failed. The row is found by the
            // path as stored.
            if (bitmap == null)
            {
                ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
                ((ImageView)view).setImageResource(R.drawable.error_img);
                if (!(new File(filePath)).exists())
                {
                    DiaryUtils.getDiaryDatabase(activity).markImageMissing(cursor.getString(cursor.getColumnIndex("ImagePath")));
                }
            }
            else
            {
                ((ImageView)view).setImageBitmap(bitmap);
            }
            // Runs after the image is set, so any from/to column mapping is applied on top of the
            // bitmap chosen above.
            super.bindView(view, context, cursor);
        }
    }
}
