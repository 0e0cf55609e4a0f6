package com.jaldetec.happydiary_free;

import android.view.View;
import android.widget.Toast;

final class OkButtonClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		int savedFlag = 1;
		if(password.answerInput != null)
			password.answer = password.answerInput.getText().toString();
		if(password.inEditMode)
		{
			int savedSet;
			if(password.savedPassword == null || password.savedPassword.equals(""))
				savedSet = 0;
			else
				savedSet = savedFlag;
			if(password.passwordEnabled && (savedSet == 0))
			{
				// no password stored yet: switch to the edit group
				password.inEditMode = false;
				if(password.showGroup != null)
					password.showGroup.setVisibility(8);
				if(password.editGroup != null)
					password.editGroup.setVisibility(0);
				if(password.oldPasswordGroup != null)
					password.oldPasswordGroup.setVisibility(8);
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
				Toast.makeText(password, password.getString(R.string.password_save_msg), 0).show();
				password.finish();
			}
		} else
		{
			int oldOk;
			if(password.oldPasswordGroup != null && password.oldPasswordGroup.getVisibility() == 0)
			{
				String oldInput = password.oldPasswordInput.getText().toString();
				if(oldInput != null && !oldInput.equals("") && oldInput.equals(password.savedPassword))
				{
					oldOk = savedFlag;
				} else
				{
					password.oldPasswordCheck.setVisibility(0);
					oldOk = 0;
				}
			} else
			{
				oldOk = savedFlag;
			}
			if(password.newPassword == null || password.newPassword.equals(""))
			{
				password.passwordCheck.setVisibility(0);
				password.confirmCheck.setImageResource(R.drawable.wrong);
				password.confirmCheck.setVisibility(0);
			} else
			if(password.answer == null || password.answer.equals(""))
			{
				password.answerCheck.setImageResource(R.drawable.wrong);
				password.answerCheck.setVisibility(0);
			} else
			if(password.confirmMatches && password.answer != null && !password.answer.equals("") && (oldOk != 0))
			{
				if(password.prefs == null)
					password.prefs = password.getSharedPreferences("FirstStart", android.content.Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editor = password.prefs.edit();
				editor.putBoolean("password using", password.passwordEnabled);
				if(password.passwordEnabled)
				{
					editor.putString("user password", password.newPassword);
					editor.putInt("user question id", password.questionId);
					editor.putString("user question", password.question);
					editor.putString("user answer", password.answer);
				}
				editor.commit();
				Toast.makeText(password, password.getString(R.string.password_save_msg), 0).show();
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
