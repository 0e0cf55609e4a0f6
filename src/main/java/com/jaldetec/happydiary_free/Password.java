/*
 * Activity for turning the diary password on or off, setting or changing it, and choosing a
 * recovery question and answer. onCreate loads state from the "FirstStart" preferences into
 * package-private fields, draws the display group with applyPasswordState, and attaches separate
 * listener and watcher classes that read and write those fields directly. The screen alternates
 * between the display group (inEditMode true) and the edit group (inEditMode false).
 * OkButtonClickListener persists the result and closes the Activity. A DiaryMediaReceiver is
 * registered for the Activity's lifetime.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

public class Password extends Activity
{
	/**
	 * Packed ARGB text colours for the enabled and disabled looks; PasswordToggleClickListener
	 * reads them as well.
	 */
	final int enabledTextColor = -10538230;
	final int disabledTextColor = -7171438;
	private View rootLayout = null;
	ImageView pwdSetIcon = null;
	View showGroup = null;
	TextView labelView = null, passwordText = null;
	View editGroup = null, oldPasswordGroup = null;
	EditText oldPasswordInput = null;
	ImageView oldPasswordCheck = null;
	TextView enterLabel = null;
	EditText passwordInput = null;
	ImageView passwordCheck = null;
	EditText confirmInput = null;
	ImageView confirmCheck = null;
	Spinner questionSpinner = null;
	EditText answerInput = null;
	ImageView answerCheck = null;
	View changeButton = null;
	private View okButton = null, cancelButton = null;
	/**
	 * hasPassword is set in onCreate from savedPassword. confirmMatches is written by the two text
	 * watchers. inEditMode true means the display group is showing.
	 */
	boolean passwordEnabled = false, hasPassword = false, confirmMatches = false, inEditMode = false;
	/**
	 * Value loaded from preferences. newPassword and confirmPassword hold the live field text and
	 * are compared against each other, not against this value.
	 */
	String savedPassword = null;
	int questionId = 0;
	String question = null, answer = null, newPassword = null, confirmPassword = null;
	SharedPreferences prefs = null;
	String[] questions = null;

	/**
	 * Built with this Activity so its SD-card dialog appears over this screen.
	 */
	private BroadcastReceiver mediaReceiver = new DiaryMediaReceiver(this);
	
	/**
	 * Shows the display group and sets inEditMode true. It styles the change button, label and
	 * password text first by passwordEnabled, then by passwordSaved. The second step can override
	 * the first: enabled but nothing saved still ends with a disabled change button and a disabled
	 * label colour.
	 */
	final void applyPasswordState(boolean passwordSaved)
	{
		inEditMode = true;
		if (showGroup != null) showGroup.setVisibility(View.VISIBLE);
		if (editGroup != null) editGroup.setVisibility(View.GONE);
		if (passwordEnabled)
		{
			if (changeButton != null)
			{
				changeButton.setBackgroundResource(R.drawable.pswdbtn1);
				changeButton.setEnabled(true);
				((Button)changeButton).setTextColor(enabledTextColor);
			}
			labelView.setTextColor(enabledTextColor);
			passwordText.setBackgroundResource(R.drawable.pswd_frame1);
			passwordText.setTextColor(enabledTextColor);
		}
		else
		{
			if (changeButton != null)
			{
				changeButton.setBackgroundResource(R.drawable.btn_change_disable);
				changeButton.setEnabled(false);
				((Button)changeButton).setTextColor(disabledTextColor);
			}
			labelView.setTextColor(disabledTextColor);
			passwordText.setBackgroundResource(R.drawable.pswd_frame1_disable);
			passwordText.setTextColor(disabledTextColor);
		}
		// A saved password is shown masked in passwordText. Without one, the text is cleared and
		// the frame greyed.
		if (passwordSaved)
		{
			if (passwordText != null)
			{
				passwordText.setVisibility(View.VISIBLE);
				// text input shown masked as a password
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordText.setText(savedPassword);
			}
		}
		else
		{
			if (changeButton != null)
			{
				changeButton.setBackgroundResource(R.drawable.btn_change_disable);
				changeButton.setEnabled(false);
				((Button)changeButton).setTextColor(disabledTextColor);
			}
			labelView.setTextColor(disabledTextColor);
			if (passwordText != null)
			{
				passwordText.setBackgroundResource(R.drawable.pswd_frame1_disable);
				passwordText.setText(null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.password);
		rootLayout = findViewById(R.id.root_layout);
		pwdSetIcon = (ImageView)findViewById(R.id.pwd_set);
		showGroup = findViewById(R.id.pswd_show_group);
		labelView = (TextView)findViewById(R.id.pswd_label);
		passwordText = (TextView)findViewById(R.id.pswd_text);
		editGroup = findViewById(R.id.pswd_edit_group);
		oldPasswordGroup = findViewById(R.id.old_pswd_enter_group);
		oldPasswordInput = (EditText)findViewById(R.id.old_pswd_enter);
		oldPasswordCheck = (ImageView)findViewById(R.id.old_pswd_enter_check);
		enterLabel = (TextView)findViewById(R.id.pswd_enter_lable);
		passwordInput = (EditText)findViewById(R.id.pwd_enter);
		passwordCheck = (ImageView)findViewById(R.id.pwd_enter_check);
		confirmInput = (EditText)findViewById(R.id.pwd_again);
		confirmCheck = (ImageView)findViewById(R.id.pwd_again_check);
		questionSpinner = (Spinner)findViewById(R.id.pswd_question);
		answerInput = (EditText)findViewById(R.id.pswd_question_answer);
		answerCheck = (ImageView)findViewById(R.id.pswd_question_answer_check);
		changeButton = findViewById(R.id.pswd_change_btn);
		okButton = findViewById(R.id.ok_btn);
		cancelButton = findViewById(R.id.cancel_btn);
		// Spinner entries in this order. QuestionSelectedListener indexes this array by position,
		// so the stored question id is 0 to 2.
		questions = new String[] {getString(R.string.password_question1), getString(R.string.password_question2), getString(R.string.password_question3)};
		if (rootLayout != null)
		{
			rootLayout.setBackgroundResource(ThemeHelper.getInstance(this).getBackgroundResource());
		}
		// This is the same "FirstStart" file the listeners write; an existing prefs field is
		// reused.
		if (prefs == null) prefs = this.getSharedPreferences("FirstStart", Context.MODE_PRIVATE);
		passwordEnabled = prefs.getBoolean("password using", false);
		savedPassword = prefs.getString("user password", null);
		// newPassword starts as the saved value, and the toggle restores it the same way when
		// switched off. An untouched new-password field therefore passes OK's empty check.
		newPassword = savedPassword;
		questionId = prefs.getInt("user question id", 0);
		question = prefs.getString("user question", null);
		answer = prefs.getString("user answer", null);
		if ((savedPassword != null) && !savedPassword.equals("")) hasPassword = true;
		else hasPassword = false;
		// Draws the display group first. The branch below then applies the extra disabled styling.
		applyPasswordState(hasPassword);
		if (pwdSetIcon != null)
		{
			if (passwordEnabled)
			{
				pwdSetIcon.setImageResource(R.drawable.open);
				// With the switch on but nothing saved, there is nothing to change, so the change
				// button stays disabled. OK or the toggle leads into the edit group instead.
				if ((savedPassword == null) || savedPassword.equals(""))
				{
					changeButton.setBackgroundResource(R.drawable.btn_change_disable);
					changeButton.setEnabled(false);
					((Button)changeButton).setTextColor(disabledTextColor);
				}
			}
			else
			{
				pwdSetIcon.setImageResource(R.drawable.closed);
				if (!inEditMode) applyPasswordState(hasPassword);
				if (changeButton != null)
				{
					changeButton.setBackgroundResource(R.drawable.btn_change_disable);
					changeButton.setEnabled(false);
					((Button)changeButton).setTextColor(disabledTextColor);
				}
				passwordText.setBackgroundResource(R.drawable.pswd_frame1_disable);
				passwordText.setTextColor(disabledTextColor);
				labelView.setTextColor(disabledTextColor);
			}
			pwdSetIcon.setOnClickListener(new PasswordToggleClickListener(this));
		}
		// Watchers and listeners are attached after the state above is loaded, since they act on
		// those fields.
		if (oldPasswordInput != null) oldPasswordInput.addTextChangedListener(new OldPasswordTextWatcher(this));
		if (passwordInput != null) passwordInput.addTextChangedListener(new NewPasswordTextWatcher(this));
		if (confirmInput != null) confirmInput.addTextChangedListener(new ConfirmPasswordTextWatcher(this));
		if (answerInput != null) answerInput.addTextChangedListener(new AnswerTextWatcher(this));
		if (changeButton != null) changeButton.setOnClickListener(new ChangeButtonClickListener(this));
		okButton.setOnClickListener(new OkButtonClickListener(this));
		cancelButton.setOnClickListener(new CancelButtonClickListener(this));
		if (questionSpinner != null)
		{
			ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, questions);
			questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			questionSpinner.setAdapter(questionAdapter);
			// The spinner starts at position 0, not at the stored questionId.
			// QuestionSelectedListener updates questionId and question whenever a selection is
			// reported.
			questionSpinner.setSelection(0);
			questionSpinner.setOnItemSelectedListener(new QuestionSelectedListener(this));
		}
		// Clears the answer field so the stored answer is never prefilled. The AnswerTextWatcher
		// just attached fires and hides the answer mark.
		if (answerInput != null) answerInput.setText(null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file: data URI, so the filter must name the file scheme to
		// match them.
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate so the receiver does not outlive the Activity.
		unregisterReceiver(mediaReceiver);
		super.onDestroy();
	}
}
