/*
 * Checks the password typed on InitPage against page.userPassword. A non-empty exact match opens
 * the main screen. Anything else, including an empty field, shows the wrong-password info dialog.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class PasswordCheckClickListener
implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        String s = page.passwordEdit.getText().toString();
        boolean matched = false;
        if (s != null)
        {
            boolean empty = s.equals("");
            matched = false;
            if (!empty)
            {
                // equals is case-sensitive, so "Abc" does not match a stored "abc".
                boolean equal = s.equals(page.userPassword);
                matched = false;
                if (equal)
                    matched = true;
            }
        }
        if (matched)
	              InitPage.openMainScreen(page);

        else
            DiaryUtils.showInfoDialog(page.getString(R.string.wrong_password_alart), page);
    }

    PasswordCheckClickListener(InitPage initPage)
    {
        super();
        page = initPage;
    }

    final InitPage page;
}
