/*
 * Drives the calendar's options menu and the screens it reaches, under Robolectric. startCalendar
 * builds and idles CalendarDiary, and pickMore opens menu item 3, the More dialog, and clicks one
 * of its rows. Chooser intents are unwrapped with chosen(), and links inside dialog text are
 * reached through lastSpan(), which expects one clickable span that ends the text. Other tests
 * check that the exit result 100 closes every screen in the stack, that the storage dialogs close
 * their screen with that same result, and that the chosen theme background is stored and applied.
 */
package com.jaldetec.happydiary_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaldetec.happydiary_free.help.Help;
import com.jaldetec.happydiary_free.paper.ShareActivity;
import com.jaldetec.happydiary_free.theme.ThemeActivity;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Share, More menu, About, upsell, Exit, storage dialog and Theme. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Holds the activity from the latest startCalendar call; pickMore always acts on it, so
     * startCalendar must run first.
     */
    private CalendarDiary calendar;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private CalendarDiary startCalendar() {
        calendar = Robolectric.setupActivity(CalendarDiary.class);
        shadowMainLooper().idle();
        return calendar;
    }

    /** Opens More from the options menu and picks a row, as a user does. */
    private void pickMore(int row) {
        // Menu item ids as these tests use them: 1 is Exit, 2 is Share, 3 is More.
        shadowOf(calendar).clickMenuItem(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowMainLooper().idle();
    }

    private static ClickableSpan lastSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Exactly one span must exist and it must end the text, so the link is the trailing part:
        // the address in About, "Get the full version" in the upsell.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and mail go through a chooser, so the real intent is the one wrapped in
        // EXTRA_INTENT.
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareOffersTheAppTextOfThisBuild() {
        startCalendar();
        shadowOf(calendar).clickMenuItem(2);
        Intent chooser = shadowOf(calendar).getNextStartedActivity();
        assertEquals(calendar.getString(R.string.share_client_chooser_hint), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(calendar.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(calendar.getString(R.string.share_msg_google_free), send.getStringExtra(Intent.EXTRA_TEXT));
        // The chooser lists the app's own share screen.
        assertEquals(ShareActivity.class.getName(),
            calendar.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);

        // Once currentDiaryDir points at diaryDirPath, shareApp uses share_msg_google instead, so
        // the text follows the diary folder in use.
        DiaryUtils.currentDiaryDir = DiaryUtils.diaryDirPath;
        DiaryUtils.shareApp(calendar);
        assertEquals(calendar.getString(R.string.share_msg_google),
            chosen(shadowOf(calendar).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreListsFiveRowsWithIconsAndOpensPasswordAndHelp() {
        startCalendar();
        shadowOf(calendar).clickMenuItem(3);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = menu.getListView().getAdapter();
        // Icons are compared by the resource id each drawable was made from, and labels come from
        // the menu_more_array array in the same order.
        assertEquals(5, rows.getCount());
        int[] icons = { R.drawable.menupassword, R.drawable.menudata, R.drawable.menutheme, R.drawable.menuhelp,
            R.drawable.menuabout };
        String[] labels = calendar.getResources().getStringArray(R.array.menu_more_array);
        for (int i = 0; i < 5; i++) {
            View row = rows.getView(i, null, menu.getListView());
            ImageView icon = (ImageView) row.findViewById(R.id.list_item_image_id);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.list_item_text_id)).getText().toString());
        }

        // Password opens for a result with request code 0, while Help is started plainly.
        shadowOf(menu).clickOnItem(0);
        ShadowActivity.IntentForResult password = shadowOf(calendar).getNextStartedActivityForResult();
        assertEquals(Password.class.getName(), password.intent.getComponent().getClassName());
        assertEquals(0, password.requestCode);

        pickMore(3);
        assertEquals(Help.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndItsMailLinkSendsTheDeviceFacts() {
        startCalendar();
        pickMore(4);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) about.findViewById(R.id.dialog_content_link);
        String version = DiaryUtils.getVersionName(calendar);
        // The test build's version name is "1.0", and the mail subject is "Happy Diary " followed
        // by it.
        assertEquals("1.0", version);
        assertEquals(calendar.getString(R.string.zii_copyright, version) + calendar.getString(R.string.zii_contact)
            + calendar.getString(R.string.zii_email), text.getText().toString());

        lastSpan(text).onClick(text);
        Intent mail = chosen(shadowOf(calendar).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { calendar.getString(R.string.zii_email) },
            mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Happy Diary 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must carry a "Model: " line with the device model; the full body is printed if
        // this check fails.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: " + Build.MODEL + "\n"));
    }

    @Test
    public void freeBuildShowsTheUpsellForDataAndThemeAndItsLinkOpensTheStore() {
        startCalendar();
        // In the free build, rows 1 (data) and 2 (theme) start no activity; both show the upsell
        // dialog kept in DiaryUtils.freeVersionDialog.
        pickMore(1);
        pickMore(2);
        assertNull(shadowOf(calendar).getNextStartedActivity());
        AlertDialog upsell = DiaryUtils.freeVersionDialog;
        assertTrue(upsell.isShowing());
        TextView text = (TextView) upsell.findViewById(R.id.dialog_content_link);
        assertEquals("This feature is in the full version of Happy Diary. Get the full version", text.getText().toString());

        // Clicking the link opens the store URL and dismisses the upsell.
        lastSpan(text).onClick(text);
        Intent store = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(calendar.getString(R.string.android_market_client_url), store.getDataString());
        assertFalse(upsell.isShowing());

        // No store app: the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(calendar.getString(R.string.android_market_web_server_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(calendar.getPackageManager()).addResolveInfoForIntent(web, browser);
        DiaryUtils.openMarketPage(calendar);
        assertEquals(web.getDataString(), shadowOf(calendar).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitCopiesTheDatabaseIntoTheDiaryFolderAndClosesEveryScreen() {
        startCalendar();
        // The database file at TestSupport.DB already exists once the calendar has started.
        File db = new File(TestSupport.DB);
        assertTrue(db.exists());
        File copy = new File(DiaryUtils.currentDiaryDir + "Diary.db");

        shadowOf(calendar).clickMenuItem(1);
        // Cancelling Exit leaves the screen open and copies nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        assertFalse(calendar.isFinishing());
        assertFalse(copy.exists());

        shadowOf(calendar).clickMenuItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(calendar.getString(R.string.confirm_exit), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // Confirming copies the database to Diary.db in the current diary folder, with the same
        // length, then finishes with result 100.
        assertTrue(copy.exists());
        assertEquals(db.length(), copy.length());
        assertTrue(calendar.isFinishing());
        assertEquals(100, shadowOf(calendar).getResultCode());

        // A screen below the one that exits gets result 100 and closes too.
        CalendarDiary below = startCalendar();
        pickMore(0);
        ShadowActivity.IntentForResult child = shadowOf(below).getNextStartedActivityForResult();
        // A child screen returning 100 makes the calendar below finish with 100 too, so one exit
        // unwinds the whole stack.
        shadowOf(below).receiveResult(child.intent, 100, null);
        assertTrue(below.isFinishing());
        assertEquals(100, shadowOf(below).getResultCode());
    }

    @Test
    public void storageSharedOverUsbShowsTheDialogAndOkCloses() {
        Password screen = Robolectric.setupActivity(Password.class);
        // The media-shared broadcast alone makes the Password screen show the storage dialog; OK
        // then finishes it with result 100.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
        shadowMainLooper().idle();
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.sdcard_mount), shadowOf(storage).getMessage().toString());
        storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertTrue(screen.isFinishing());
        assertEquals(100, shadowOf(screen).getResultCode());
    }

    @Test
    public void missingCardShowsTheDialogAndBackCloses() {
        // With external storage removed, InitPage shows the storage dialog as soon as it is set
        // up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstStart", 0).edit()
            .putBoolean("password using", true).commit();
        InitPage page = Robolectric.setupActivity(InitPage.class);
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.sdcard_mount), shadowOf(storage).getMessage().toString());
        // Cancelling the dialog, as Back does, has the same effect as OK: the screen finishes with
        // result 100.
        storage.cancel();
        shadowMainLooper().idle();
        assertTrue(page.isFinishing());
        assertEquals(100, shadowOf(page).getResultCode());
    }

    @Test
    public void themeChoiceIsStoredAndTheOpeningScreenShowsIt() {
        startCalendar();
        View root = calendar.findViewById(R.id.root_layout);
        // With no stored choice, the root layout uses the theme_bg0 background.
        assertEquals(R.drawable.theme_bg0, shadowOf(root.getBackground()).getCreatedFromResId());

        ThemeActivity theme = Robolectric.setupActivity(ThemeActivity.class);
        theme.findViewById(R.id.theme_item1).performClick();
        assertTrue(theme.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
        // ThemeActivity only stores the choice and finishes with RESULT_OK; passing that result to
        // the calendar by hand makes it apply the stored background again.
        calendar.onActivityResult(52, Activity.RESULT_OK, null);
        assertEquals(R.drawable.theme_bg1, shadowOf(root.getBackground()).getCreatedFromResId());

        // Back leaves the choice as it was.
        ThemeActivity back = Robolectric.setupActivity(ThemeActivity.class);
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Back finishes with RESULT_CANCELED and leaves the stored choice at theme_bg1.
        assertEquals(R.drawable.theme_bg1, ThemeHelper.getInstance(calendar).getBackgroundResource());
    }
}
