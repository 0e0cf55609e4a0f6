/*
 * Keeps a page item's content equal to the watched text. Each change stores the whole current text
 * in the item as a String, and the before and after callbacks do nothing.
 */
package com.jaldetec.happydiary_free.paper;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher{
	final PaperContentManager owner;
	private final PaperItem item;
	
	TextChangeWatcher(PaperContentManager owner, PaperItem thisItem)
	{
		this.owner = owner;
		item = thisItem;
	}

	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
		item.content = String.valueOf(s);
	}

}
