/*
 * Hides the old-password error mark as soon as the old-password field is edited.
 * OkButtonClickListener shows that mark for an empty or wrong old password.
 */
package com.jaldetec.happydiary_free;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class OldPasswordTextWatcher
	implements TextWatcher
{

	public final void afterTextChanged(Editable s)
	{
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		password.oldPasswordCheck.setVisibility(View.INVISIBLE);
	}

	OldPasswordTextWatcher(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
