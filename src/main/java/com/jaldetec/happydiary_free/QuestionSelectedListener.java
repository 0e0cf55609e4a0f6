/*
 * Keeps Password.questionId and question in step with the spinner. position indexes the questions
 * array built in onCreate, so questionId is 0 to 2 and question is the matching text; OK saves
 * both.
 */
package com.jaldetec.happydiary_free;

import android.view.View;
import android.widget.AdapterView;

final class QuestionSelectedListener
implements AdapterView.OnItemSelectedListener
{

    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        password.questionId = position;
        password.question = password.questions[position];
    }

    public final void onNothingSelected(AdapterView parent)
    {
    }

    QuestionSelectedListener(Password passwordPage)
    {
        super();
        password = passwordPage;
    }

    final Password password;
}
