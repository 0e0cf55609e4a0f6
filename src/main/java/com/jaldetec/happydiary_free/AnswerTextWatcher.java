package com.jaldetec.happydiary_free;

import android.text.Editable;
import android.text.TextWatcher;

final class AnswerTextWatcher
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
		if(password.answerCheck.getVisibility() == 0)
			password.answerCheck.setVisibility(4);
	}

	AnswerTextWatcher(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
