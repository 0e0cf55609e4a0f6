/*
 * Refreshes the home-screen widget whenever the clock ticks, the date or time is set, or the time
 * zone changes. onCreate registers the receiver for those four broadcasts and onDestroy
 * unregisters it, so the receiver lives exactly as long as the service. Each broadcast rebuilds
 * the whole RemoteViews through BabyDiaryMonitor and pushes it to every placed widget, unless
 * BabyDiaryMonitor.deleted is set, in which case the service stops itself.
 */
package com.jaldetec.happydiary_free.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jaldetec.happydiary_free.BabyDiaryMonitor;

/**
 * Keeps the widget's texts up to date. TIME_TICK reaches only receivers registered at run time,
 * so the receiver lives here while the widget is on the home screen.
 */
public class DiaryEventService extends Service {

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked on every broadcast; stopSelf leads to onDestroy, which unregisters this
            // receiver.
            if (BabyDiaryMonitor.deleted) {
                stopSelf();
                return;
            }
            updateWidget();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, so onCreate
        // registers the receiver again.
        return START_STICKY;
    }

    final void updateWidget() {
        RemoteViews views = BabyDiaryMonitor.createViews(this);
        BabyDiaryMonitor.setPortrait(this, views);
        BabyDiaryMonitor monitor = new BabyDiaryMonitor();
        monitor.updateBirthdayPrompt(this, views);
        monitor.updateDiaryPrompt(this, views);

        // The new views have no click target yet.
        BabyDiaryMonitor.setPortraitClick(this, views);

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // The same views go to every widget id of the BabyDiaryMonitor provider; with no widget
        // placed the id array is empty and nothing changes.
        manager.updateAppWidget(manager.getAppWidgetIds(
                new ComponentName(this, BabyDiaryMonitor.class)), views);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
