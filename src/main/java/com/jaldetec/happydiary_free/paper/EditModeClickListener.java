/*
 * Click handler that toggles edit mode on the media paper of the given PaperSwitcher.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;

final class EditModeClickListener implements View.OnClickListener{
	final PaperSwitcher switcher;
	
	EditModeClickListener(final PaperSwitcher owner)
	{
		switcher = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		switcher.mediaPaper.toggleEditMode();
	}

}
