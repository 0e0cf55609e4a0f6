/*
 * List adapter for Help with a fixed row count. For each position it shows the bitmap that
 * Help.getPreviewBmp returns, reusing recycled ImageViews.
 */
package com.jaldetec.happydiary_free.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public final class PreviewAdapter extends BaseAdapter {
    int selected = 0;
    int spacing = 1;
    int lastVisible = 0;
    int count = 0;
    ListView listView = null;

    private Context context;
    private LayoutInflater inflater;

    public PreviewAdapter( Context context, int count )
    {
        this.context = context;
        this.count = count;
        // The context must be a Help activity, or this cast throws; its list view is captured
        // here.
        this.listView = ((Help)context).getListView();
        this.inflater = LayoutInflater.from( context );
    }

    public final int getCount()
    {
        return count;
    }

    public final Object getItem( int position )
    {
        // Items and ids are simply the row position.
        return position;
    }

    public final long getItemId( int position )
    {
        return position;
    }

    public final View getView( int position, View convertView, ViewGroup parent )
    {
        ImageView iv;
        // Reuses a recycled row view when the list offers one, otherwise creates a new ImageView.
        if( convertView == null )
            iv = new ImageView( context );
        else
            iv = (ImageView)convertView;

        Bitmap bmp = ((Help)context).getPreviewBmp( position );
        // A missing page clears the image, so a reused view does not keep another page's bitmap.
        if( bmp != null )
            iv.setImageBitmap( bmp );
        else
            iv.setImageBitmap( null );

        return iv;
    }

}
