/*
 * Tracks the new-password field. Each edit hides the empty-password mark, stores the text in
 * Password.newPassword, and recomputes the confirm icon and confirmMatches against
 * confirmPassword, exactly as ConfirmPasswordTextWatcher does.
 */
package com.jaldetec.happydiary_free;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class NewPasswordTextWatcher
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
		// OkButtonClickListener shows this mark when OK is pressed with an empty new password.
		password.passwordCheck.setVisibility(View.INVISIBLE);
		password.newPassword = String.valueOf(s);
		if(password.confirmCheck != null)
		{
			boolean matches = false;
			boolean bothEmpty = false;
			// For example, new "abc" with confirm empty gives a wrong icon and confirmMatches
			// false. Once confirm is also "abc", the icon turns right.
			if(password.newPassword != null && !password.newPassword.equals(""))
			{
				if(password.confirmPassword != null && !password.confirmPassword.equals(""))
					matches = password.newPassword.equals(password.confirmPassword);
			} else
			if(password.confirmPassword == null || password.confirmPassword.equals(""))
				bothEmpty = true;
			password.confirmMatches = false;
			if(!bothEmpty)
			{
				password.confirmCheck.setVisibility(View.VISIBLE);
				if(matches)
				{
					password.confirmCheck.setImageResource(R.drawable.right);
					password.confirmMatches = true;
				} else
				{
					password.confirmCheck.setImageResource(R.drawable.wrong);
				}
			} else
			{
				password.confirmCheck.setVisibility(View.INVISIBLE);
			}
		}
	}

	NewPasswordTextWatcher(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
