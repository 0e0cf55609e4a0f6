/*
 * Sets the share layout and, on creation, opens a dialog that cannot be cancelled, holding a
 * second inflated copy of that layout. Its list shows the sns_website_array strings, paired with
 * two icons by position. List clicks, the cancel button and key presses go to listeners given this
 * activity.
 */
package com.jaldetec.happydiary_free.paper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaldetec.happydiary_free.R;

public class ShareActivity extends Activity
{
	AlertDialog.Builder dialogBuilder = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.share, null);
		ListView listView = (ListView) layout.findViewById(R.id.share_list);

		dialogBuilder = new AlertDialog.Builder(ShareActivity.this);
		dialogBuilder.setIcon(R.drawable.icon).setTitle(R.string.app_name);
		String[] strList = getResources().getStringArray(R.array.sns_website_array);
		int[] iconList = { R.drawable.ic_website_twitter, R.drawable.ic_website_facebook };
		ListAdapter adapter = new ShareListAdapter(ShareActivity.this, this, strList, iconList, strList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ShareSelectListener(this));
		dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new ShareCancelListener(this));
		dialogBuilder.setView(layout);
		dialogBuilder.setOnKeyListener(new ShareKeyListener(this));
		// Without cancelling, back and outside taps do not close the dialog, and keys reach
		// ShareKeyListener.
		dialogBuilder.setCancelable(false).show();
	}

}
