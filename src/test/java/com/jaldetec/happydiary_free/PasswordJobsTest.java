/*
 * Drives the diary's password screens under Robolectric: the start-up gate on InitPage, the
 * forgotten-password dialog, the Password settings screen and MainPage's routing. Each test starts
 * from TestSupport.reset, writes the lock state straight into the "FirstStart" preferences, and
 * only then creates the activity, so the activity sees that state from its first frame. Input goes
 * through type and click, and click drains the main looper so work posted by a handler has run
 * before the assertions. Results are read back from the newest alert dialog, the next started
 * activity, view visibility and the stored preferences.
 */
package com.jaldetec.happydiary_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up gate, forgotten password, password settings and MainPage. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    /**
     * Opened under the "FirstStart" name, the file these tests seed the lock state into before
     * creating an activity and read back afterwards to see what was saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before prefs is fetched, so no database, diary folder or static dialog builder left
        // by an earlier test carries into this one.
        TestSupport.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FirstStart", Context.MODE_PRIVATE);
    }

    /**
     * Writes a complete lock: flag on, password, question text and answer, with the question id
     * always 1. commit rather than apply writes synchronously, so the values are stored before the
     * activity under test is built.
     */
    private void storePassword(String password, String question, String answer) {
        prefs.edit().putBoolean("password using", true).putString("user password", password)
            .putInt("user question id", 1).putString("user question", question)
            .putString("user answer", answer).commit();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks and then drains the main looper, so dialogs, toasts and activity starts posted by the
     * click handler are in place for the next assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    /**
     * Class name of the next activity the given one started, or null if none; each call takes that
     * entry off the shadow's queue, so a second call sees only a later start.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Message of the newest AlertDialog; this throws NullPointerException if no alert has been
     * shown yet, so call it only where one is expected.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // --- J1 start-up gate ---

    @Test
    public void gateRefusesAWrongPasswordAndOpensTheCalendarOnTheRightOne() {
        storePassword("1234", "Q?", "A");
        InitPage page = Robolectric.setupActivity(InitPage.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pswd_group).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_pswd).getVisibility());

        // A two-character prefix of the stored "1234" must still be refused, with the alert shown,
        // the page not finishing and nothing started.
        type(page, R.id.pswd_edit, "12");
        click(page, R.id.ok_btn);
        assertEquals(page.getString(R.string.wrong_password_alart), latestMessage());
        assertFalse(page.isFinishing());
        assertNull(startedClass(page));

        // Dismissing the alert must leave DiaryUtils.infoDialogBuilder null before the second
        // attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertNull(DiaryUtils.infoDialogBuilder);
        type(page, R.id.pswd_edit, "1234");
        click(page, R.id.ok_btn);
        // The right password opens CalendarDiary, since ShowCalDiary is never set in this test,
        // and finishes the gate.
        assertEquals(CalendarDiary.class.getName(), startedClass(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void gateRefusesAnEmptyPasswordEvenWhenNoneIsStored() {
        // Only the flag is stored and no password string, yet OK on an empty field must still show
        // the wrong-password alert.
        prefs.edit().putBoolean("password using", true).commit();
        InitPage page = Robolectric.setupActivity(InitPage.class);
        click(page, R.id.ok_btn);
        assertEquals(page.getString(R.string.wrong_password_alart), latestMessage());
        assertNull(startedClass(page));
    }

    @Test
    public void withoutPasswordTheListOpensAfterTheSplashAndBackDoesNothing() {
        // No lock and ShowCalDiary false: the splash must lead to the Diary list instead of the
        // calendar.
        prefs.edit().putBoolean("ShowCalDiary", false).commit();
        InitPage page = Robolectric.setupActivity(InitPage.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_pswd).getVisibility());
        // Back during the splash shows no dialog at all.
        page.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 1400 ms of looper time is still short of the splash timer and 200 ms more passes it,
        // which pins the delay between 1.4 and 1.6 seconds.
        shadowMainLooper().idleFor(Duration.ofMillis(1400));
        assertNull(startedClass(page));
        shadowMainLooper().idleFor(Duration.ofMillis(200));
        assertEquals(Diary.class.getName(), startedClass(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backWithPasswordAsksToExit() {
        storePassword("1234", "Q?", "A");
        InitPage page = Robolectric.setupActivity(InitPage.class);
        // With a lock stored, back asks for confirmation to exit instead of being ignored.
        page.onBackPressed();
        assertEquals(page.getString(R.string.confirm_exit), latestMessage());
    }

    // --- J2 forgotten password ---

    @Test
    public void forgottenPasswordFlashesAsksTheQuestionAndClearsThePassword() {
        storePassword("1234", "Pet's name?", "Rex");
        // A controller is kept rather than using setupActivity so the page can be paused, stopped
        // and destroyed at the end of the test.
        ActivityController<InitPage> controller = Robolectric.buildActivity(InitPage.class).setup();
        InitPage page = controller.get();
        TextView link = (TextView) page.findViewById(R.id.request_btn);

        // The tap changes the link's text colour at once and shows the question dialog; 500 ms of
        // looper time later the colour has changed back.
        link.performClick();
        assertEquals(0xFFB6A279, link.getCurrentTextColor());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pet's name?", ((TextView) dialog.findViewById(R.id.question)).getText().toString());
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertEquals(0xFF5F330A, link.getCurrentTextColor());

        EditText answer = (EditText) dialog.findViewById(R.id.answer);
        ImageView wrong = (ImageView) dialog.findViewById(R.id.answer_check);
        // A wrong answer shows the answer_check mark and keeps the dialog open.
        answer.setText("Max");
        dialog.findViewById(R.id.question_btn).performClick();
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertTrue(dialog.isShowing());
        // Editing the answer hides the mark again, without another submit.
        answer.setText("Re");
        assertEquals(View.INVISIBLE, wrong.getVisibility());

        answer.setText("Rex");
        // The right answer closes the dialog, shows the password_clean message and wipes the lock.
        dialog.findViewById(R.id.question_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(page.getString(R.string.password_clean), latestMessage());
        assertFalse(prefs.getBoolean("password using", true));
        assertFalse(prefs.contains("user password"));
        assertFalse(prefs.contains("user answer"));
        // Read with default -1, so this passes only if the question id was written as 0 rather
        // than removed.
        assertEquals(0, prefs.getInt("user question id", -1));

        // The calendar opens only after a further 500 ms of looper time, once the message is up.
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertEquals(CalendarDiary.class.getName(), startedClass(page));

        // S7: once InitPage is gone, a later info dialog still shows.
        controller.pause().stop().destroy();
        Activity other = Robolectric.setupActivity(Activity.class);
        DiaryUtils.showInfoDialog("next", other);
        assertEquals("next", latestMessage());
    }

    // --- J4 password settings ---

    @Test
    public void settingAFirstPasswordSavesItWithTheQuestion() {
        // No lock is stored, so the change button starts disabled.
        Password screen = Robolectric.setupActivity(Password.class);
        assertFalse(screen.findViewById(R.id.pswd_change_btn).isEnabled());

        // Tapping the lock icon shows the entry fields and hides the summary; the old-password row
        // stays hidden because there is no old password.
        click(screen, R.id.pwd_set);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pswd_edit_group).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pswd_show_group).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.old_pswd_enter_group).getVisibility());

        type(screen, R.id.pwd_enter, "abcd");
        // A mismatched confirmation shows the wrong drawable in the check view and a match swaps
        // it to right, compared by the resource id each drawable was made from.
        type(screen, R.id.pwd_again, "abc");
        ImageView confirmCheck = (ImageView) screen.findViewById(R.id.pwd_again_check);
        assertEquals(R.drawable.wrong, shadowOf(confirmCheck.getDrawable()).getCreatedFromResId());
        type(screen, R.id.pwd_again, "abcd");
        assertEquals(View.VISIBLE, confirmCheck.getVisibility());
        assertEquals(R.drawable.right, shadowOf(confirmCheck.getDrawable()).getCreatedFromResId());
        ((Spinner) screen.findViewById(R.id.pswd_question)).setSelection(2);
        // Idling lets the Spinner deliver its selection callback before the answer is typed.
        shadowMainLooper().idle();
        type(screen, R.id.pswd_question_answer, "pizza");
        click(screen, R.id.ok_btn);

        assertTrue(prefs.getBoolean("password using", false));
        assertEquals("abcd", prefs.getString("user password", null));
        // Spinner position 2 is saved as question id 2, with the text of password_question3 as the
        // question.
        assertEquals(2, prefs.getInt("user question id", -1));
        assertEquals(screen.getString(R.string.password_question3), prefs.getString("user question", null));
        assertEquals("pizza", prefs.getString("user answer", null));
        assertEquals(screen.getString(R.string.password_save_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changingAPasswordNeedsTheOldOne() {
        storePassword("abcd", "Q?", "A");
        Password screen = Robolectric.setupActivity(Password.class);
        assertTrue(screen.findViewById(R.id.pswd_change_btn).isEnabled());
        click(screen, R.id.pswd_change_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.old_pswd_enter_group).getVisibility());

        // A wrong old password with otherwise valid new fields must save nothing: the old-password
        // mark shows, the stored password stays "abcd" and the screen stays open.
        type(screen, R.id.old_pswd_enter, "zzzz");
        type(screen, R.id.pwd_enter, "wxyz");
        type(screen, R.id.pwd_again, "wxyz");
        type(screen, R.id.pswd_question_answer, "B");
        click(screen, R.id.ok_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.old_pswd_enter_check).getVisibility());
        assertEquals("abcd", prefs.getString("user password", null));
        assertFalse(screen.isFinishing());

        // Typing into the old-password field hides its mark at once, before OK is pressed again.
        type(screen, R.id.old_pswd_enter, "abcd");
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.old_pswd_enter_check).getVisibility());
        click(screen, R.id.ok_btn);
        // Only now does OK replace both the password and the answer.
        assertEquals("wxyz", prefs.getString("user password", null));
        assertEquals("B", prefs.getString("user answer", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okRefusesAnEmptyPasswordAnEmptyAnswerOrAMismatch() {
        Password screen = Robolectric.setupActivity(Password.class);
        click(screen, R.id.pwd_set);
        // OK with every field empty marks both password fields.
        click(screen, R.id.ok_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwd_enter_check).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwd_again_check).getVisibility());

        type(screen, R.id.pwd_enter, "abcd");
        type(screen, R.id.pwd_again, "abcd");
        // With matching passwords the empty answer is what fails next, shown by its own mark.
        click(screen, R.id.ok_btn);
        ImageView answerCheck = (ImageView) screen.findViewById(R.id.pswd_question_answer_check);
        assertEquals(View.VISIBLE, answerCheck.getVisibility());
        type(screen, R.id.pswd_question_answer, "x");
        assertEquals(View.INVISIBLE, answerCheck.getVisibility());

        // A mismatch with a filled answer still saves nothing; contains shows the password key was
        // never written.
        type(screen, R.id.pwd_again, "abce");
        click(screen, R.id.ok_btn);
        assertFalse(prefs.contains("user password"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void turningTheLockOffSavesOnlyTheFlagAndCancelSavesNothing() {
        storePassword("abcd", "Q?", "A");
        Password screen = Robolectric.setupActivity(Password.class);
        // With a lock stored, tapping pwd_set turns it off: the icon becomes the closed drawable
        // and change is disabled.
        click(screen, R.id.pwd_set);
        ImageView lock = (ImageView) screen.findViewById(R.id.pwd_set);
        assertEquals(R.drawable.closed, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertFalse(screen.findViewById(R.id.pswd_change_btn).isEnabled());
        // OK then writes only the flag; the old password string stays stored.
        click(screen, R.id.ok_btn);
        assertFalse(prefs.getBoolean("password using", true));
        assertEquals("abcd", prefs.getString("user password", null));
        assertTrue(screen.isFinishing());

        // A new screen, now with the lock off: after tapping the icon, cancel must leave the
        // stored flag false.
        Password again = Robolectric.setupActivity(Password.class);
        click(again, R.id.pwd_set);
        click(again, R.id.cancel_btn);
        assertFalse(prefs.getBoolean("password using", true));
        assertTrue(again.isFinishing());
    }

    // --- J3 MainPage ---

    @Test
    public void mainPageRoutesByTheSavedViewWithoutAskingForThePassword() {
        storePassword("1234", "Q?", "A");
        // Even with a lock stored, MainPage goes straight to CalendarDiary without a password
        // prompt.
        MainPage page = Robolectric.setupActivity(MainPage.class);
        assertEquals(CalendarDiary.class.getName(), startedClass(page));
        assertTrue(page.isFinishing());

        prefs.edit().putBoolean("ShowCalDiary", false).commit();
        // With ShowCalDiary false the same start opens the Diary list.
        assertEquals(Diary.class.getName(), startedClass(Robolectric.setupActivity(MainPage.class)));
    }
}
