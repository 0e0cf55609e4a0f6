/*
 * When the edit text loses focus, the shared static PaperContentManager.noPosition is reset to -1;
 * gaining focus changes nothing.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;

final class EditFocusListener implements View.OnFocusChangeListener{
	private final MyEditText editText;
	final PaperContentManager owner;
	
	EditFocusListener(PaperContentManager owner, MyEditText editText)
	{
		this.owner = owner;
		this.editText = editText;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		editText.getText();
		if(!hasFocus)
			PaperContentManager.noPosition = -1;
	}		
}
