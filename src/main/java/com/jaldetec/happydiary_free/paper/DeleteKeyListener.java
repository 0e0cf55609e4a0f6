/*
 * Watches key events on a diary page's text field. After a delete key is released, it stores the
 * field's current character count in PaperContentManager's shared static noPosition.
 */
package com.jaldetec.happydiary_free.paper;

import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;

final class DeleteKeyListener
	implements android.view.View.OnKeyListener
{

	DeleteKeyListener(PaperContentManager host, MyEditText editText)
	{
		this.host = host;
		this.editText = editText;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event)
	{
		// Acts only on key-up of DEL and records the text length in noPosition.
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_DEL:
				Layout layout = editText.getLayout();
				PaperContentManager.noPosition = editText.length();
				layout.getLineStart(0);
				layout.getLineEnd(0);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the view's own key handling still runs.
		return false;
	}

	private final MyEditText editText;
	final PaperContentManager host;
}
