/*
 * Handles the confirm button of InitPage's recovery-answer dialog. A typed answer equal to
 * page.userAnswer closes the dialog, shows the cleared-password notice, turns the password off in
 * "FirstStart" and drops the question fields, then opens the main screen 500 ms later through
 * PasswordClearRunnable. A wrong answer reveals the given icon.
 */
package com.jaldetec.happydiary_free;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

final class PasswordClearClickListener
        implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        // An exact, case-sensitive match against the stored answer is required.
        if (input.getText().toString().equals(page.userAnswer))
        {
            dialog.dismiss();
            DiaryUtils.showInfoDialog(page.getString(R.string.password_clean, null), page);
            android.content.SharedPreferences.Editor editor;
            if (page.prefs == null)
                page.prefs = page.getSharedPreferences("FirstStart", android.content.Context.MODE_PRIVATE);
            editor = page.prefs.edit();
            editor.putBoolean("password using", false);
            // The stored password is overwritten with page.tempPassword rather than removed.
            editor.putString("user password", page.tempPassword);
            editor.putInt("user question id", 0);
            // A null value passed to putString removes the key, so later reads return their
            // defaults.
            editor.putString("user question", null);
            editor.putString("user answer", null);
            editor.commit();
            // The main screen opens after a 500 ms delay on page.handler, not at once.
            page.handler.postDelayed(new PasswordClearRunnable(this), 500L);
        } else
        if (icon != null)
            icon.setVisibility(View.VISIBLE);
    }

    PasswordClearClickListener(InitPage initPage, EditText answerInput, Dialog answerDialog, ImageView wrongIcon)
    {
        super();
        page = initPage;
        input = answerInput;
        dialog = answerDialog;
        icon = wrongIcon;
    }

    private final EditText input;
    final InitPage page;
    private final Dialog dialog;
    private final ImageView icon;
}
