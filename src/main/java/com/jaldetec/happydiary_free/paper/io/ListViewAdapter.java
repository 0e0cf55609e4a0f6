/*
 * Adapter for the explorer's list mode. Each row shows an entry's icon and name and, for files,
 * the size text stored as its description. It wraps the explorer's shared entries list and tags
 * each row with a FileViewHolder, so recycled rows skip findViewById.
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

public final class ListViewAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
    private List items;
    final FileExplorer explorer;

    public ListViewAdapter(FileExplorer explorerObj, Context context, List files)
    {
    	explorer = explorerObj;
		inflater = LayoutInflater.from(context);
		items = files;        
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int pos) {
        // Returns the boxed position, not the FileEntry.
        return pos;
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(int pos, View view, ViewGroup vg) {
		FileViewHolder viewHolder;
		if (view == null) {
			// inflate the layout
			view = inflater.inflate(R.layout.list_view_body, null);
			viewHolder = new FileViewHolder(explorer);
			viewHolder.icon = (ImageView) view.findViewById(R.id.ListView_icon);
			viewHolder.title = (TextView) view.findViewById(R.id.ListView_name);
			viewHolder.subtitle = (TextView) view.findViewById(R.id.ListView_size);
			view.setTag(viewHolder);
		} else {
			// well set up the Holder
			viewHolder = (FileViewHolder) view.getTag();
		}

		// Positions beyond the list are skipped, leaving the row as it was.
		if (items.size() != 0 && pos < items.size()) {
			// well set the data for the views
			FileEntry entry = (FileEntry) items.get(pos);
			viewHolder.title.setText(entry.fileName);

			if (entry.icon == null) {
				viewHolder.icon.setImageResource(R.drawable.folder);
			} else {
				viewHolder.icon.setImageDrawable(entry.icon);
			}

			// Folders carry no size, so their subtitle is hidden; because rows are recycled, file
			// rows must make it visible again.
			if (entry.isFolder) {
				// folder view
				viewHolder.subtitle.setVisibility(View.GONE);
			} else {
				// file view
				if (viewHolder.subtitle != null) {
					viewHolder.subtitle.setVisibility(View.VISIBLE);
					viewHolder.subtitle.setText(entry.description);
				}
			}
		}
		return view;
	}

}
