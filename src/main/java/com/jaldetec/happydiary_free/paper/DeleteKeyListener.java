package com.jaldetec.happydiary_free.paper;

import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;

final class DeleteKeyListener
	implements android.view.View.OnKeyListener
{

	 DeleteKeyListener(PaperContentManager paperContentManager, MyEditText myedittext)
	{
		host = paperContentManager;
		editText = myedittext;
	}

	public final boolean onKey(View view, int i, KeyEvent keyevent)
	{
		// Acts only on key-up (action 1) of DEL and records the text length in noPosition.
		if(keyevent.getAction() == 1)
		{
			switch(i)
			{
			case KeyEvent.KEYCODE_DEL:
				Layout layout = editText.getLayout();
				PaperContentManager.noPosition = editText.length();
				layout.getLineStart(0);
				layout.getLineEnd(0);
				CharSequence charsequence = editText.getText().subSequence(layout.getLineStart(0), layout.getLineEnd(0));
				break;
			}
		}
		// Always false, so the key event still reaches the edit text.
		return false;
	}

	private final MyEditText editText;
	final PaperContentManager host;
}
