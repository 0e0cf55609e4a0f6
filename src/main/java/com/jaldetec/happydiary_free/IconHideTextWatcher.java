/*
 * Hides the given icon on any change to the watched text, so an error mark vanishes as soon as the
 * user starts correcting the input.
 */
package com.jaldetec.happydiary_free;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

final class IconHideTextWatcher implements TextWatcher {
	private final ImageView icon;
	final InitPage page;

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		this.icon.setVisibility(View.INVISIBLE);
	}

	IconHideTextWatcher(InitPage initPage, ImageView imageView) {
		super();
		page = initPage;
		icon = imageView;
	}
}
