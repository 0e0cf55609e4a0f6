/*
 * Switches the Password screen from its display group to the edit group when Change is pressed.
 * The old-password row is shown only when a non-empty password is already saved.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class ChangeButtonClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		boolean hasPassword = (password.savedPassword != null) && !password.savedPassword.equals("");
		// False marks the edit group as active, and it sends OkButtonClickListener down its
		// validating branch.
		password.inEditMode = false;
		if(password.showGroup != null)
			password.showGroup.setVisibility(View.GONE);
		if(password.editGroup != null)
			password.editGroup.setVisibility(View.VISIBLE);
		// With a saved password the user must re-enter it, and OK checks that row only while it is
		// visible.
		if(hasPassword)
		{
			if(password.oldPasswordGroup != null)
				password.oldPasswordGroup.setVisibility(View.VISIBLE);
			if(password.enterLabel != null)
				password.enterLabel.setText(R.string.new_password);
		} else
		{
			if(password.oldPasswordGroup != null)
				password.oldPasswordGroup.setVisibility(View.GONE);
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
