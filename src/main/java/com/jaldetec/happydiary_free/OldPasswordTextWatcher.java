package com.jaldetec.happydiary_free;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class OldPasswordTextWatcher
	implements TextWatcher
{

	public final void afterTextChanged(Editable editable)
	{
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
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
