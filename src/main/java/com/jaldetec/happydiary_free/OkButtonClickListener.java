/*
 * Handles OK on the Password screen. While inEditMode is true (display group showing), it either
 * opens the edit group, when the switch is on but no password is saved, or saves only the on/off
 * flag and closes. While false (edit group showing), it checks the old password, the new password
 * and the answer, marks the first failure, and writes everything to "FirstStart" only once all
 * checks and the confirmation pass.
 */
package com.jaldetec.happydiary_free;

import android.view.View;
import android.widget.Toast;

final class OkButtonClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		// The answer is read here on each press; AnswerTextWatcher only hides its mark.
		if(password.answerInput != null)
			password.answer = password.answerInput.getText().toString();
		if(password.inEditMode)
		{
			int savedSet;
			if(password.savedPassword == null || password.savedPassword.equals(""))
				savedSet = 0;
			else
				savedSet = 1;
			// savedSet is 1 when a non-empty password is stored. With the switch on and savedSet
			// 0, enabling would leave no password, so the user is sent to the edit group instead.
			if(password.passwordEnabled && (savedSet == 0))
			{
				// no password stored yet: switch to the edit group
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
			{
				// only the on/off state is saved here
				if(password.prefs == null)
					password.prefs = password.getSharedPreferences("FirstStart", android.content.Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editor = password.prefs.edit();
				editor.putBoolean("password using", password.passwordEnabled);
				editor.commit();
				Toast.makeText(password, password.getString(R.string.password_save_msg), Toast.LENGTH_SHORT).show();
				password.finish();
			}
		} else
		{
			int oldOk;
			// The old password is checked only while its row is visible, which
			// ChangeButtonClickListener arranges when a password exists. Otherwise oldOk defaults
			// to 1.
			if(password.oldPasswordGroup != null && password.oldPasswordGroup.getVisibility() == View.VISIBLE)
			{
				String oldInput = password.oldPasswordInput.getText().toString();
				// The old password must be non-empty and exactly equal to savedPassword. A miss
				// shows the mark that OldPasswordTextWatcher hides on the next edit.
				if(oldInput != null && !oldInput.equals("") && oldInput.equals(password.savedPassword))
				{
					oldOk = 1;
				} else
				{
					password.oldPasswordCheck.setVisibility(View.VISIBLE);
					oldOk = 0;
				}
			} else
			{
				oldOk = 1;
			}
			// The checks form a chain, so only the first failure is shown. An empty new password
			// marks both the new-password row and the confirm row wrong.
			if(password.newPassword == null || password.newPassword.equals(""))
			{
				password.passwordCheck.setVisibility(View.VISIBLE);
				password.confirmCheck.setImageResource(R.drawable.wrong);
				password.confirmCheck.setVisibility(View.VISIBLE);
			} else
			if(password.answer == null || password.answer.equals(""))
			{
				password.answerCheck.setImageResource(R.drawable.wrong);
				password.answerCheck.setVisibility(View.VISIBLE);
			} else
			if(password.confirmMatches && password.answer != null && !password.answer.equals("") && (oldOk != 0))
			{
				if(password.prefs == null)
					password.prefs = password.getSharedPreferences("FirstStart", android.content.Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editor = password.prefs.edit();
				editor.putBoolean("password using", password.passwordEnabled);
				// Password, question id, question text and answer are written only when the switch
				// is on. With it off, only the flag changes and earlier values stay in
				// preferences.
				if(password.passwordEnabled)
				{
					editor.putString("user password", password.newPassword);
					editor.putInt("user question id", password.questionId);
					editor.putString("user question", password.question);
					editor.putString("user answer", password.answer);
				}
				// commit writes synchronously, so the values are stored before finish closes the
				// screen.
				editor.commit();
				Toast.makeText(password, password.getString(R.string.password_save_msg), Toast.LENGTH_SHORT).show();
				password.finish();
			}
		}
	}

	OkButtonClickListener(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
