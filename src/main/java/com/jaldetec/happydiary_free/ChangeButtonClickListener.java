package com.jaldetec.happydiary_free;

import android.view.View;

final class ChangeButtonClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		boolean hasPassword = (password.savedPassword != null) && !password.savedPassword.equals("");
		password.inEditMode = false;
		if(password.showGroup != null)
			password.showGroup.setVisibility(8);
		if(password.editGroup != null)
			password.editGroup.setVisibility(0);
		if(hasPassword)
		{
			if(password.oldPasswordGroup != null)
				password.oldPasswordGroup.setVisibility(0);
			if(password.enterLabel != null)
				password.enterLabel.setText(R.string.new_password);
		} else
		{
			if(password.oldPasswordGroup != null)
				password.oldPasswordGroup.setVisibility(8);
			if(password.enterLabel != null)
				password.enterLabel.setText(R.string.password_edit);
		}
	}

	ChangeButtonClickListener(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
