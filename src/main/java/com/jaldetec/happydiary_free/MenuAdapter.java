/*
 * Adapter for the More menu. Each row shows the icon from DiaryUtils.menuIcons and the label at
 * the same position, inflating list_item or reusing a recycled row.
 */
package com.jaldetec.happydiary_free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class MenuAdapter extends ArrayAdapter {

    private final Context context;
    private final String[] labels;

    /**
     * The first context and labels set ArrayAdapter's row count, while getView reads the second
     * pair; showMoreMenu passes the same values to both.
     */
    MenuAdapter(Context context, String labels[], Context context1, String labels2[]) {
        super(context, R.layout.list_item, R.id.list_item_text_id, labels);
        this.context = context1;
        this.labels = labels2;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        LayoutInflater factory = LayoutInflater.from(context);
        if (convertView == null) {
            view = (LinearLayout) factory.inflate(R.layout.list_item, null);
        } else {
            view = (LinearLayout) convertView;
        }
        
        ImageView icon = (ImageView) view.findViewById(R.id.list_item_image_id);
        // position must be a valid index into both menuIcons and labels.
        icon.setImageResource(DiaryUtils.menuIcons[position]);
        TextView label = (TextView) view.findViewById(R.id.list_item_text_id);
        label.setText(labels[position]);
        return view;
    }
}
