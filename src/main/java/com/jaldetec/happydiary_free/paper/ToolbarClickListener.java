/*
 * In edit mode, a toolbar click selects an image by the view's id; otherwise MediaPaper's shared
 * static click listener handles it.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener{
	final PaperContentManager owner;
	
	ToolbarClickListener(PaperContentManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (owner.mediaPaper.editMode())
			owner.selectImage(v.getId());
		else MediaPaper.clickListener.onClick(v);
	}

}
