/*
 * Acts as the launch gate. It reads the password settings and the "ShowCalDiary" flag from
 * FirstStart preferences. With a password set, it shows the password group, registers the
 * media-shared receiver and checks storage, and the OK button's PasswordCheckClickListener decides
 * what happens next. Without a password, it shows the plain view and posts InitPageRunnable after
 * 1.5 seconds. openMainScreen opens the calendar or the list depending on showCalendar, and
 * showQuestionDialog offers the recovery question with PasswordClearClickListener.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class InitPage extends Activity {

    private View noPasswordView = null;
    private View passwordGroup = null;
    EditText passwordEdit = null;
    private View okButton = null;
    View requestButton = null;

    SharedPreferences prefs = null;
    private boolean passwordUsing = false;

    String userPassword = null;
    String tempPassword = null;
    String userQuestion = null;
    String userAnswer = null;
    /**
     * Defaults to true, so the calendar opens unless Diary has recorded the list view as the last
     * one used.
     */
    boolean showCalendar = true;

    Handler handler = new Handler();
    /**
     * Created and registered only when a password is in use, so onDestroy unregisters it only when
     * it is not null.
     */
    private BroadcastReceiver mediaReceiver = null;

    // Opens the calendar or the list view, as the saved preference says.
    static void openMainScreen(InitPage page) {
        Intent intent = new Intent();
        if (!page.showCalendar) {
            intent.setClass(page, Diary.class);
        } else {
            intent.setClass(page, CalendarDiary.class);
        }
        page.startActivity(intent);
        // Switches with no animation, and finishes so that Back from the main screen does not
        // return to this gate.
        page.overridePendingTransition(0, 0);
        page.finish();
    }

    // Shows the password question dialog.
    static void showQuestionDialog(InitPage page, Context context) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.password_question);
        TextView questionView = (TextView) dialog.findViewById(R.id.question);
        EditText answerEdit = (EditText) dialog.findViewById(R.id.answer);
        ImageView answerCheck = (ImageView) dialog.findViewById(R.id.answer_check);
        View questionButton = dialog.findViewById(R.id.question_btn);
        if (questionView != null) {
            questionView.setText(page.userQuestion);
        }
        if (answerEdit != null) {
            // IconHideTextWatcher and PasswordClearClickListener share answerCheck, and the
            // listener also gets the dialog so it can act on the answer and close it.
            answerEdit.addTextChangedListener(new IconHideTextWatcher(page, answerCheck));
        }
        if (questionButton != null) {
            questionButton.setOnClickListener(new PasswordClearClickListener(page, answerEdit, dialog, answerCheck));
        }
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Sets the dialog window to fully opaque.
        attributes.alpha = 1.0f;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Without a password, Back does nothing, so the delayed start cannot be cut short; with a
        // password, Back asks whether to exit.
        if (passwordUsing) {
            DiaryUtils.confirmExit(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.init_page);

        noPasswordView = findViewById(R.id.no_pswd);
        passwordGroup = findViewById(R.id.pswd_group);
        passwordEdit = (EditText) findViewById(R.id.pswd_edit);
        okButton = findViewById(R.id.ok_btn);
        requestButton = findViewById(R.id.request_btn);

        if (prefs == null) {
            prefs = getSharedPreferences("FirstStart", Activity.MODE_PRIVATE);
        }
        passwordUsing = prefs.getBoolean("password using", false);
        userPassword = prefs.getString("user password", null);
        userQuestion = prefs.getString("user question", null);
        userAnswer = prefs.getString("user answer", null);
        showCalendar = prefs.getBoolean("ShowCalDiary", true);
        if (passwordUsing) {

            mediaReceiver = new DiaryMediaReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            intentFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, intentFilter);

            if (DiaryUtils.checkDiskSpace() < 0) {
                DiaryUtils.showSdcardDialog(this);
            }

            noPasswordView.setVisibility(View.GONE);
            passwordGroup.setVisibility(View.VISIBLE);
        } else {
            noPasswordView.setVisibility(View.VISIBLE);
            passwordGroup.setVisibility(View.GONE);
            handler.postDelayed(new InitPageRunnable(this), 1500);
        }

        if (okButton != null) {
            okButton.setOnClickListener(new PasswordCheckClickListener(this));
        }

        if (requestButton != null) {
            requestButton.setOnClickListener(new ColorFlashClickListener(this));
        }

        // Cleared on entry as well as in onDestroy, so an info dialog from an earlier screen does
        // not block a new one.
        DiaryUtils.infoDialogBuilder = null;
    }

    @Override
    protected void onDestroy() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        // An info dialog still showing goes with this screen; clear its builder so that later
        // info dialogs show.
        DiaryUtils.infoDialogBuilder = null;
        super.onDestroy();
    }

}
