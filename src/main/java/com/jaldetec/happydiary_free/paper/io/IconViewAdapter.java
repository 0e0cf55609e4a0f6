/*
 * Draws each explorer entry in the grid as an icon and a name. It reads the same entries list the
 * explorer fills, so it shows changes once notifyDataSetChanged is called.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.R;

import java.util.List;

public final class IconViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List items; // list of file entries
	final FileExplorer explorer;
	
	public IconViewAdapter(FileExplorer explorer, Context context, List files) {
		this.explorer = explorer;
		inflater = LayoutInflater.from(context);
		items = files;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int pos, View view, ViewGroup vg) {
		FileViewHolder viewHolder;
		// Recycled cells carry their FileViewHolder as a tag, so findViewById runs only when a
		// cell is first inflated.
		if (view == null) {
			// inflate the layout
			view = inflater.inflate(R.layout.icon_view_body, null);
			viewHolder = new FileViewHolder(explorer);
			viewHolder.icon = (ImageView) view.findViewById(R.id.IconView_icon);
			viewHolder.title = (TextView) view.findViewById(R.id.IconView_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (FileViewHolder) view.getTag();
		}

		// Binding is skipped when pos is beyond the list, which leaves the recycled cell's old
		// content.
		if (items.size() != 0 && pos < items.size()) {
			// well set the data for the views
			FileEntry entry = (FileEntry) items.get(pos);
			if (viewHolder != null && viewHolder.title != null) {
				viewHolder.title.setText(entry.fileName);
			}

			// An entry without an icon shows the folder image.
			if (entry.icon == null) {
				viewHolder.icon.setImageResource(R.drawable.folder);
			} else {
				viewHolder.icon.setImageDrawable(entry.icon);
			}
		}
		return view;
	}
}
