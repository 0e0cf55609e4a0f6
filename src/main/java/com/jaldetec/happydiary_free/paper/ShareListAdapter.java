/*
 * ArrayAdapter for the share dialog that binds an icon and a label to each row by position.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetec.happydiary_free.R;

/**
 * Rows of the share dialog: icons[position] beside labels[position].
 */
final class ShareListAdapter extends ArrayAdapter {

    final ShareActivity activity;
    private final Context context;
    private final int[] icons;
    private final String[] labels;

    ShareListAdapter(ShareActivity activity, Context context, String objects[], int icons[], String labels[]) {
        // The objects array sets the row count, so icons and labels must each have at least as
        // many entries, or getView indexes past their end.
        super(context, R.layout.list_item, R.id.list_item_text_id, objects);
        this.activity = activity;
        this.context = context;
        this.icons = icons;
        this.labels = labels;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        // A recycled row is reused and only its image and text are reset; a new row is inflated
        // without a parent.
        if (convertView == null) {
            view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item, null);
        } else {
            view = (LinearLayout) convertView;
        }
        ((ImageView) view.findViewById(R.id.list_item_image_id)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.list_item_text_id)).setText(labels[position]);
        return view;
    }
}
