/*
 * Drives a home-screen widget that shows the baby's age in days, the days since the last diary
 * entry and a portrait that opens the diary when tapped. onUpdate reads the birth date, last diary
 * date and portrait path from the "babyInfo" preferences. It turns each date into a day count
 * through daysSince, writes everything into one RemoteViews and pushes it to the widget ids, then
 * starts DiaryEventService, which onDisabled stops. The static Time is shared by every day count
 * and must be reset to now before each daysSince call, because daysSince shifts its month.
 */
package com.jaldetec.happydiary_free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.jaldetec.happydiary_free.paper.PaperUtils;

public class BabyDiaryMonitor extends AppWidgetProvider {
    /**
     * Shared clock for all day counts; each prompt method calls setToNow on it just before
     * daysSince, which then increments its month in place.
     */
    private static Time time = new Time();
    private static int[] counts = new int[5];
    private static Intent serviceIntent = null;
    /**
     * Set true in onDisabled; public and static, so it is readable outside this provider.
     */
    public static boolean deleted = false;
    private static int updateCount = 0;
    /**
     * Initial value only; loadBirthDate overwrites it from preferences before each day count.
     */
    private String birthDate = "20110101";
    private String lastDiaryDate = "20110429";

    private String[] monthNames = {"Jan.","Feb.","Mar.","Apr.","May","June","July","Aug.","Sept.","Oct.","Nov.","Dec."};
    private String [] weekdayNames = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
    
    // Days from a yyyyMMdd date up to the day held in time (time must be set to now first).
    private static int daysSince(String date) {
        // A null date yields 0 days.
        int days = 0;
        if (date != null) {
            // The string is split by position: four year digits, two month digits, then the rest
            // as the day. It needs at least seven characters, and shorter or non-numeric input
            // throws.
            int year = Integer.valueOf(String.valueOf(date.toCharArray(),0,4));
            int month = Integer.valueOf(String.valueOf(date.toCharArray(),4,2));
            DiaryUtils.logDebug(date+" day is "+String.valueOf(date.toCharArray(),6,date.length()-6));
            int monthDay = Integer.valueOf(String.valueOf(date.toCharArray(),6,date.length()-6));
            int baseDays = 0;

            // Counts whole years between the date's year and now. The first iteration adds the
            // days left in the date's own year after the date, and later ones add full years of
            // 365 or 366. Example: "20231220" gives 365 - (334 + 20) = 11.
            for (int i = 0; i < time.year-year; i++) {
                if (i == 0) {
                    if (month>1) {
                        if (isLeapYear(year)) {
                            baseDays += (366-(daysInMonths(true,month-1)+monthDay));
                        } else {
                            baseDays += (365-(daysInMonths(false,month-1)+monthDay));
                        }
                    } else {
                        if (isLeapYear(year)) {
                            baseDays += (366-monthDay);
                        } else {
                            baseDays += (365-monthDay);
                        }
                    }
                } else {
                    if (isLeapYear(year+i)) {
                        baseDays += 366;
                    } else {
                        baseDays += 365;
                    }
                }
            }

            // Time.month is zero-based, so it is made one-based here; this changes the shared
            // time, which is why callers reset it first. The days of the current year so far are
            // then added: for 2024-01-05 that is 0 + 5, so the example above gives 16.
            time.month++;
            if (time.month>1) {
                if (isLeapYear(time.year)) {
                    baseDays += daysInMonths(true,time.month-1);
                } else {
                    baseDays += daysInMonths(false,time.month-1);
                }
            }
            baseDays += time.monthDay;
            days = baseDays;
            // When the date is in the current year, the loop added nothing and baseDays is today's
            // day of year, so the date's own day of year is subtracted. Example: "20240110" on
            // 2024-03-05 gives 60 + 5 - 10 = 55; a later date in the same year gives a negative
            // count.
            if (time.year == year) {
                if (month>1) {
                    if (isLeapYear(year)) {
                        days -= daysInMonths(true,month-1);
                    } else {
                        days -= daysInMonths(false,month-1);
                    }
                }
                days -= monthDay;
            }
        }
        return days;
    }
     
    // Total number of days in the first given months of a year.
    private static int daysInMonths(boolean leapYear, int months) {
        int days = 0;
        // Sums the lengths of months 1 up to months: 0 gives 0, and numbers above 12 add nothing
        // more. Example: daysInMonths(false, 2) = 31 + 28 = 59.
        for (int i=1; i<=months;i++) {
            switch(i) {
            case 1:
                days += 31;
                break;
            case 2:
                if (leapYear) {
                    days += 29;
                } else {
                    days += 28; 
                }
                break;
            case 3:
                days += 31;
                break;
            case 4:
                days += 30;
                break;
            case 5:
                days += 31;
                break;
            case 6:
                days += 30;
                break;
            case 7:
                days += 31;
                break;
            case 8:
                days += 31;
                break;
            case 9:
                days += 30;
                break;
            case 10:
                days += 31;
                break;
            case 11:
                days += 30;
                break;
            case 12:
                days += 31;
                break;
            }
        }
        return days;
    }
     
    private static boolean isLeapYear(int year) {
        boolean leapyear = false;
        // Below year 172800 the Gregorian rule applies: 2024 and 2000 are leap years, 1900 is not.
        // From 172800 on, only multiples of 172800 count, since each such multiple is also a
        // multiple of 3200.
        if (year < 172800) {
            if ((year % 4==0 && year%100!=0) || (year%400==0)) {
                leapyear = true;
            }
        } else {
            if (((year % 172800) == 0) &&((year % 3200) == 0)) {
                leapyear = true;
            }
        }
        return leapyear;
    }
    
    /**
     * Builds a fresh RemoteViews on the same widget layout that onUpdate fills.
     */
    public static RemoteViews createViews(Context context) {
        return new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);   
    }
    
    public static void setPortrait(Context context, RemoteViews views) {
        // Nothing is done without both arguments, and when no bitmap can be loaded the views keep
        // their current images.
        if (context == null || views == null) {
            return;
        }
        Bitmap bm = loadPortrait(context);
        if (bm!=null) {
            views.setImageViewBitmap(R.id.PortraitImageBg, bm);
            // The portrait bitmap goes into the background view and the style drawable is laid
            // over it in the foreground view.
            views.setImageViewResource(R.id.PortraitImage, R.drawable.portrait_style);
        }
    }
    
    private static Bitmap loadPortrait(Context context) {
        Bitmap bm = null;
        // A stored portrait path is decoded from that file. The bundled portrait is used only when
        // no path is stored, and a bundled decode that runs out of memory leaves the result null.
        SharedPreferences babyPref = context.getSharedPreferences("babyInfo",
                android.content.Context.MODE_PRIVATE);
        String portraitPath = babyPref.getString("Baby Image", null);
        if (portraitPath != null) {
            bm = PaperUtils.decodeBitmap(portraitPath, 0, 140);
        } else {
            try {
                bm = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.baby_portrait);
            } catch(OutOfMemoryError e) {

            }
        }
        return bm;
    }
    
    public final RemoteViews updateBirthdayPrompt(Context context, RemoteViews views) {
        StringBuffer bd = new StringBuffer();
        // Resets the shared clock, since daysSince reads and shifts it.
        time.setToNow();
        loadBirthDate(context);
        
        String color = "#ff0000";
        // The day count is wrapped in a red font tag, inserted into the birthdayPrompt string and
        // rendered with Html.fromHtml. The text is built even when views is null; only the write
        // is skipped.
        String days = "<font color=" + color + ">" + String.valueOf(daysSince(birthDate)) + "</font>";

        bd.append(String.format(
                context.getResources().getString(R.string.birthdayPrompt),days));
        if (views != null) {
            views.setTextViewText(R.id.babyage,
                Html.fromHtml(bd.toString(), null, null));
        }
        return views;
    }

    public final String loadBirthDate(Context context) {
        SharedPreferences babyPref = context.getSharedPreferences("babyInfo",
                android.content.Context.MODE_PRIVATE);
        birthDate = babyPref.getString("Baby Birth", null);
        // A missing or empty "Baby Birth" preference falls back to a fixed default date, so
        // daysSince still gets a date to parse.
        if (birthDate == null || birthDate.length() == 0) {
            birthDate = "20110502";
        }
        return birthDate;
    }

    public final RemoteViews updateDiaryPrompt(Context context, RemoteViews views) {
        StringBuffer ld = new StringBuffer();
        int days = 0;
        String color = "#ff0000";
        
        time.setToNow();
        loadLastDiaryDate(context);
        
        // Relies on time having been reset just above.
        days = daysSince(lastDiaryDate);
        
        // A gap of zero or less empties the lastdiary text, so no older gap stays on the widget.
        if (days > 0) {
            ld.delete(0, ld.length());
            String ds = "<font color=" + color + ">" + String.valueOf(days) + "</font>";
            // More than one day uses diaryPrompt1 and exactly one uses diaryPrompt0; both take the
            // red count as their argument.
            if (days>1) {
            ld.append(String.format(
                    context.getResources().getString(R.string.diaryPrompt1),ds));
            } else if (days==1) {
                ld.append(String.format(
                        context.getResources().getString(R.string.diaryPrompt0),ds));
            }

            // Html.fromHtml treats a raw newline as whitespace, so line breaks in the prompt
            // strings become <br/> tags.
            String diaryGap = ld.toString().replace("\n", "<br/>");

            if (views != null && ld.length() > 0) {
                views.setTextViewText(R.id.lastdiary,
                        Html.fromHtml(diaryGap, null, null));
            }
        } else if (views != null) {
            views.setTextViewText(R.id.lastdiary, "");
        }

        return views;
    }
    
    public final String loadLastDiaryDate(Context context)
    {
        SharedPreferences babyPref = context.getSharedPreferences("babyInfo",
                android.content.Context.MODE_PRIVATE);

        lastDiaryDate = babyPref.getString("Last Diary", null);
        // A missing or empty "Last Diary" preference falls back to a fixed default date.
        if (lastDiaryDate == null || lastDiaryDate.length() == 0) {
            lastDiaryDate = "20110501";
        }

        return lastDiaryDate;
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // The last widget is gone, so the shared event service stops.
        if (context != null) {
            context.stopService(new Intent(context,
                    com.jaldetec.happydiary_free.service.DiaryEventService.class));
            // Recorded only when a context was given, like the service stop above.
            deleted = true;
        }
        super.onDisabled(context);
    }

    /** A tap on the portrait opens the diary list. */
    public static void setPortraitClick(Context context, RemoteViews views) {
            // Opens Diary as a launcher entry; FLAG_ACTIVITY_NEW_TASK is required because the
            // widget starts it from outside any activity.
            Intent intent = new Intent(context, Diary.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // views must not be null here; the pending intent is attached only to the foreground
            // portrait view.
            views.setOnClickPendingIntent(R.id.PortraitImage, PendingIntent
                    .getActivity(context, 0, intent, 0));                        
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
            
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
            
        if (context == null) {
            views = null;
        } else {
            // Each prompt resets the shared clock itself, so both counts are computed in turn
            // against the current time.
            updateBirthdayPrompt(context, views);
            updateDiaryPrompt(context, views);
            // Same portrait step as setPortrait, without its null guard.
            Bitmap bm = loadPortrait(context);
            if (bm!=null) {
                views.setImageViewBitmap(R.id.PortraitImageBg, bm);
                views.setImageViewResource(R.id.PortraitImage, R.drawable.portrait_style);
            }
       
            setPortraitClick(context, views);
        }

        // The one RemoteViews is applied to every id in appWidgetIds, so all placed widgets show
        // the same content.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every update clears deleted and starts the event service again; onDisabled stops it.
        deleted = false;
        serviceIntent = new Intent(context,
                com.jaldetec.happydiary_free.service.DiaryEventService.class);
        context.startService(serviceIntent);
    }
}
