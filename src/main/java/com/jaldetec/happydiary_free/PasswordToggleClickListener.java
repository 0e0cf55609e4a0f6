/*
 * Flips Password.passwordEnabled when the lock icon is tapped and restyles the screen. Turning it
 * on with no saved password jumps straight to the edit group; with one, it re-enables the change
 * button and text while the display group shows. Turning it off discards unsaved edits by clearing
 * every field and restoring stored values, then greys the display. Nothing is persisted here;
 * OkButtonClickListener writes the flag.
 */
package com.jaldetec.happydiary_free;

import android.view.View;
import android.widget.Button;

final class PasswordToggleClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		password.passwordEnabled = !password.passwordEnabled;
		if(password.passwordEnabled)
		{
			password.pwdSetIcon.setImageResource(R.drawable.open);
			// hasPassword reflects what was saved when the screen opened.
			if(!password.hasPassword)
			{
				// switch to the edit group for a first password
				password.inEditMode = false;
				if(password.showGroup != null)
					password.showGroup.setVisibility(View.GONE);
				if(password.editGroup != null)
					password.editGroup.setVisibility(View.VISIBLE);
				if(password.oldPasswordGroup != null)
					password.oldPasswordGroup.setVisibility(View.GONE);
				if(password.enterLabel != null)
					password.enterLabel.setText(R.string.password_edit);
			} else
			if(password.inEditMode)
			{
				password.changeButton.setBackgroundResource(R.drawable.pswdbtn1);
				password.changeButton.setEnabled(true);
				((Button)password.changeButton).setTextColor(password.enabledTextColor);
				password.passwordText.setBackgroundResource(R.drawable.pswd_frame1);
				password.passwordText.setTextColor(password.enabledTextColor);
				password.labelView.setTextColor(password.enabledTextColor);
			}
		} else
		{
			// Clearing these fields fires their watchers. Empty new and confirm fields hide the
			// confirm icon and set confirmMatches false, and newPassword becomes "".
			if(password.oldPasswordInput != null)
				password.oldPasswordInput.setText(null);
			if(password.passwordInput != null)
				password.passwordInput.setText(null);
			if(password.confirmInput != null)
				password.confirmInput.setText(null);
			if(password.questionSpinner != null)
				password.questionSpinner.setSelection(0);
			if(password.answerInput != null)
				password.answerInput.setText(null);
			// Must come after the clears above, because NewPasswordTextWatcher has just set
			// newPassword to "". The saved value is restored here, and the question data is
			// reloaded from preferences.
			password.newPassword = password.savedPassword;
			password.questionId = password.prefs.getInt("user question id", 0);
			password.question = password.prefs.getString("user question", null);
			password.answer = password.prefs.getString("user answer", null);
			password.pwdSetIcon.setImageResource(R.drawable.closed);
			// If the edit group was open, this returns to the display group. The greying below
			// then applies in either case.
			if(!password.inEditMode)
				password.applyPasswordState(password.hasPassword);
			password.changeButton.setBackgroundResource(R.drawable.btn_change_disable);
			password.changeButton.setEnabled(false);
			((Button)password.changeButton).setTextColor(password.disabledTextColor);
			password.labelView.setTextColor(password.disabledTextColor);
			password.passwordText.setBackgroundResource(R.drawable.pswd_frame1_disable);
			password.passwordText.setTextColor(password.disabledTextColor);
		}
	}

	PasswordToggleClickListener(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
