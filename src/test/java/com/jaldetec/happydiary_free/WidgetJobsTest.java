/*
 * Exercises the home-screen widget BabyDiaryMonitor, its DiaryEventService and the baby form on
 * the Diary list screen. setUp sets the framework clock to noon on a fixed day, so every day count
 * is stable, and the widget's dates reach it through the "babyInfo" preferences as yyyyMMdd
 * strings. prompts builds a fresh RemoteViews, runs both prompt updates and inflates the result,
 * so the texts can be read without a widget host; the remaining tests go through
 * ShadowAppWidgetManager, a ServiceController or a Diary activity.
 */
package com.jaldetec.happydiary_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jaldetec.happydiary_free.paper.io.FileExplorer;
import com.jaldetec.happydiary_free.service.DiaryEventService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** Home-screen widget, its event service and the baby form on the list screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    private LocalDate today;

    @Before
    public void setUp() {
        TestSupport.reset();
        // A static flag read by both the monitor and the service; it is cleared here so a removal
        // in one test cannot stop the service in the next.
        BabyDiaryMonitor.deleted = false;
        app = RuntimeEnvironment.getApplication();
        // The widget counts up to the framework clock's day (android.text.format.Time).
        today = LocalDate.of(2025, 3, 1);
        // Noon local time, so converting back to a day in the same zone cannot land on a
        // neighbouring date.
        SystemClock.setCurrentTimeMillis(
                today.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private SharedPreferences baby() {
        return app.getSharedPreferences("babyInfo", Context.MODE_PRIVATE);
    }

    private static String ymd(LocalDate d) {
        // BASIC_ISO_DATE gives the yyyyMMdd form the babyInfo values use.
        return d.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int bitmapWidth(View v, int id) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /** A 33x21 picture, a size no bundled drawable has. */
    private File portraitFile() throws Exception {
        File png = new File(app.getCacheDir(), "mia.png");
        // A 33-pixel width checked later proves that this file, not a bundled drawable, is what is
        // displayed.
        ImageIO.write(new BufferedImage(33, 21, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** The widget's two texts as the monitor sets them for the given stored dates. */
    private View prompts(String birth, String lastDiary) {
        baby().edit().putString("Baby Birth", birth).putString("Last Diary", lastDiary).commit();
        // createViews alone leaves the texts unset; the two update calls fill them, and apply
        // inflates the result into a real view tree.
        RemoteViews views = BabyDiaryMonitor.createViews(app);
        BabyDiaryMonitor monitor = new BabyDiaryMonitor();
        monitor.updateBirthdayPrompt(app, views);
        monitor.updateDiaryPrompt(app, views);
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void widgetShowsPortraitAgeAndGapStartsServiceAndTapOpensDiary() throws Exception {
        baby().edit().putString("Baby Birth", ymd(today.minusDays(10)))
                .putString("Last Diary", ymd(today.minusDays(3)))
                .putString("Baby Image", portraitFile().getPath()).commit();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the monitor's update, which sets both texts, loads the portrait
        // from Baby Image and starts the service.
        View widget = host.getViewFor(host.createWidget(BabyDiaryMonitor.class, R.layout.widget_layout));

        // Birth 10 days and last diary 3 days before the fixed day give these two texts.
        assertEquals("Age: 10 days", text(widget, R.id.babyage));
        assertEquals("Last diary: 3 days ago", text(widget, R.id.lastdiary));
        assertEquals(33, bitmapWidth(widget, R.id.PortraitImageBg));
        assertEquals(DiaryEventService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Tapping the portrait opens the Diary list.
        widget.findViewById(R.id.PortraitImage).performClick();
        shadowMainLooper().idle();
        assertEquals(Diary.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyRemovingTheLastWidgetStopsTheService() {
        BabyDiaryMonitor monitor = new BabyDiaryMonitor();
        // Deleting a single widget must neither stop the service nor set deleted; only
        // ACTION_APPWIDGET_DISABLED, which the platform sends when the last widget goes, does
        // both.
        monitor.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(BabyDiaryMonitor.deleted);

        monitor.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(DiaryEventService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(BabyDiaryMonitor.deleted);
    }

    @Test
    public void serviceBringsWidgetUpToDateOnDayChangeAndStopsOnceDeleted() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(BabyDiaryMonitor.class, R.layout.widget_layout);
        ServiceController<DiaryEventService> service = Robolectric.buildService(DiaryEventService.class).create();
        // onStartCommand accepts a null intent and asks to be restarted with START_STICKY.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));

        baby().edit().putString("Baby Birth", ymd(today.minusDays(400))).commit();
        // DATE_CHANGED makes the running service redraw the widget, so the new 400-day age
        // appears.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowMainLooper().idle();
        assertEquals("Age: 400 days", text(host.getViewFor(id), R.id.babyage));

        BabyDiaryMonitor.deleted = true;
        // With deleted set, the next TIME_TICK makes the service stop itself.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowMainLooper().idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void daysBetweenDatesCountAcrossYearsAndLeapYears() {
        // Each pair is a birth string and its day count to the fixed day; the cases cross year
        // ends and leap days, and 20241231 giving 60 but 20250101 giving 59 shows one day lost
        // exactly at the year change.
        String[][] cases = {{"19991231", "9192"}, {"20200229", "1827"}, {"20230301", "731"},
                {"20241231", "60"}, {"20250101", "59"}, {"20250215", "14"}};
        for (String[] c : cases) {
            assertEquals(c[0], "Age: " + c[1] + " days", text(prompts(c[0], null), R.id.babyage));
        }
    }

    @Test
    public void diaryGapSaysOneDayOrManyDaysAndNothingOnTheSameDay() {
        // One day takes the singular form and 366 the plural.
        assertEquals("Last diary: 1 day ago", text(prompts(null, ymd(today.minusDays(1))), R.id.lastdiary));
        assertEquals("Last diary: 366 days ago", text(prompts(null, ymd(today.minusDays(366))), R.id.lastdiary));
        // The home screen puts each update onto the views it shows: a diary today empties the line.
        View shown = prompts(null, ymd(today.minusDays(3)));
        baby().edit().putString("Last Diary", ymd(today)).commit();
        RemoteViews views = BabyDiaryMonitor.createViews(app);
        new BabyDiaryMonitor().updateDiaryPrompt(app, views);
        // reapply updates the already-inflated view in place instead of inflating anew, so the
        // empty text must overwrite the earlier line.
        views.reapply(app, shown);
        assertEquals("", text(shown, R.id.lastdiary));
    }

    @Test
    public void babyFormShowsFirstAndSavesPickedBirthDateForTheWidget() {
        Diary diary = Robolectric.setupActivity(Diary.class);
        BabyInit form = diary.findViewById(R.id.babyInit);
        // A fresh install shows the baby form and hides the list underneath.
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.diarylist).getVisibility());
        // The first run's demo diary is dated by the app's own (real) clock.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), baby().getString("Last Diary", null));

        ((EditText) form.findViewById(R.id.babyname)).setText("Mia");
        ((EditText) form.findViewById(R.id.babysex)).setText("girl");
        form.findViewById(R.id.babybirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 1 is February and the stored birth becomes
        // 20200229.
        picker.updateDate(2020, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // OK saves name, gender and birth, then swaps the form for the list.
        form.findViewById(R.id.babyok).performClick();

        assertEquals("Mia", baby().getString("Baby Name", null));
        assertEquals("girl", baby().getString("Baby Gender", null));
        assertEquals("20200229", baby().getString("Baby Birth", null));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.diarylist).getVisibility());
        assertEquals(View.INVISIBLE, form.getVisibility());
    }

    @Test
    public void portraitPickedWithFileExplorerIsStoredAndShownAndCancelGoesToList() throws Exception {
        File png = portraitFile();
        Diary diary = Robolectric.setupActivity(Diary.class);
        diary.findViewById(R.id.baby_img).performClick();
        // The portrait tap starts FileExplorer for a result with request code 50.
        ShadowActivity.IntentForResult pick = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(FileExplorer.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(50, pick.requestCode);

        // Returning RESULT_OK with a "path" extra must store that path and show the 33-pixel-wide
        // picture in the form.
        shadowOf(diary).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", png.getPath()));
        assertEquals(png.getPath(), baby().getString("Baby Image", null));
        assertEquals(33, bitmapWidth(diary.findViewById(R.id.babyInit), R.id.baby_img));

        // Cancel shows the list and stores no name.
        diary.findViewById(R.id.babycancel).performClick();
        assertEquals(View.VISIBLE, diary.findViewById(R.id.diarylist).getVisibility());
        assertNull(baby().getString("Baby Name", null));
    }

    @Test
    public void clearedShowAgainBoxKeepsFormAwayNextTimeAndBackLeavesForm() {
        Diary diary = Robolectric.setupActivity(Diary.class);
        // Clearing the box writes Init Show false at once, before the form is left.
        diary.findViewById(R.id.DispBox).performClick();
        assertFalse(baby().getBoolean("Init Show", true));
        // Back while the form is up closes the form but keeps the activity open.
        diary.onBackPressed();
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.babyInit).getVisibility());
        assertFalse(diary.isFinishing());

        // A new Diary reads Init Show false and opens straight on the list.
        Diary next = Robolectric.setupActivity(Diary.class);
        assertEquals(View.INVISIBLE, next.findViewById(R.id.babyInit).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.diarylist).getVisibility());
    }
}
