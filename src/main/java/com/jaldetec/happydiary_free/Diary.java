/*
 * Runs the list view of the diary, showing entries from DiaryEntryList in a MyListView through a
 * DiaryListAdapter. On first runs it shows the BabyInit form instead, until the "Init Show"
 * preference in babyInfo turns false. onCreate applies the theme background, loads the saved
 * portrait, registers the media-shared receiver, and sets "ShowCalDiary" to false in FirstStart,
 * so MainPage and InitPage open this screen on the next launch. It then checks storage and first
 * install, and stores the newest diary date in babyInfo. Results from child screens come back
 * through onActivityResult, which can close this screen, update the portrait, post to the handler,
 * or reapply the theme.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.backup.DataActivity;
import com.jaldetec.happydiary_free.help.Help;
import com.jaldetec.happydiary_free.paper.PaperUtils;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Diary extends Activity {
    /**
     * In-memory entries kept newest first; addNewDiary depends on that order when it picks an
     * insert position.
     */
    DiaryEntryList diaryStore = null;
    View rootLayout = null;
    /**
     * Stays null until onCreate, which is why addNewDiary checks it before setting the adapter.
     */
    MyListView diaryList = null;
    DiaryListAdapter listAdapter = null;
    
    private BabyInit babyInit = null; 
    private ImageView addButton = null;
    private ImageView backButton = null;
    
    View.OnLongClickListener longClickListener = null;

    
    private String babyImagePath = null;
    
    Context activityContext = null;
    
    DiaryDao diaryDb = null;
    
    /**
     * Static, so it is shared by every instance; setSwitching raises it, and onCreate and
     * onDestroy clear it.
     */
    static boolean switching = false;
    boolean pendingFlag = false;
    
    private String lastDiaryName = null;
    /**
     * Starts at -1, meaning no entry is selected.
     */
    int currentIndex = -1;
    
    private FrameLayout titleBar = null; 
    
    AlertDialog dialog = null;

    private BroadcastReceiver mediaReceiver = new DiaryMediaReceiver(this);

    private View.OnClickListener backClickListener = new DiaryClickListener(this);
    private View.OnClickListener addClickListener = new SdCardCheckClickListener(this);
    
    private Handler handler = new DiaryUpdateHandler(this);

    // Creates a diary and inserts it into the list, which is kept in descending order of names.
    static void addNewDiary(Diary diary, String name) {
        String newName = DiaryUtils.nextDiaryName(diary, name);
        // A null name from nextDiaryName leaves the list untouched and opens nothing.
        if (newName != null) {
            int newId = Integer.parseInt(newName);
            ArrayList dList = diary.diaryStore.getEntries();
            int size = dList.size();
            int i;
            if (dList != null && dList.size() > 0) {
                for (i = 0; i < size && newId < Integer.parseInt(((DiaryEntry) dList.get(i)).entryId); i++) {
                }
            } else {
                i = 0;
            }
            DiaryEntry d = new DiaryEntry();
            d.entryId = newName;
            d.date = DiaryUtils.parseDiaryDate(newName);
            diary.diaryStore.insertEntry(d, i);
            diary.listAdapter = new DiaryListAdapter(diary, diary.diaryStore.getEntries());
            if (diary.diaryList != null) {
                diary.diaryList.setAdapter(diary.listAdapter);
            }
            DiaryUtils.openDiary(diary.activityContext, newName, false);
        }
    }

    static void setSwitching() {
        switching = true;
    }
    
    /**
     * Finishes this screen after starting the calendar, so Back from the calendar does not return
     * here.
     */
    final synchronized void openCalendar() {
        Intent i = new Intent();
        i.setClass(Diary.this, CalendarDiary.class);
        startActivity(i);
        finish();
    }
    
    /**
     * Undoes the first-run layout from onCreate: the list and add button appear, and the baby form
     * is hidden.
     */
    public final void showDiaryList() {
        if (diaryList != null) {
            diaryList.setVisibility(View.VISIBLE);
        }
        if (addButton != null) {
            addButton.setVisibility(View.VISIBLE);
        }
        
        if (babyInit != null) {
            babyInit.setVisibility(View.INVISIBLE);
        }
    }
    
    // Shows the picked portrait in the baby form.
    private void showBabyImage() {
        // If decoding fails, the portrait view keeps whatever image it had before.
        if (babyImagePath != null && babyInit != null) {
            Bitmap bm = PaperUtils.decodeBitmap(babyImagePath, 0, 140);
            if (bm != null) {
                babyInit.portraitView.setImageBitmap(bm);
            }
        }
    }

    /**
     * Removes only the first entry whose id matches, and deletes its "~mp" folder under the
     * current diary directory if that folder exists. The database delete runs whether or not a
     * matching entry was found in memory.
     */
    public final void deleteDiary(String name) {
        ArrayList dList = diaryStore.getEntries();
        DiaryEntry d = null;
        for (int i = 0; i < dList.size(); i++) {
            d = (DiaryEntry) dList.get(i);
            if (d.entryId.equals(name)) {
                dList.remove(i);
                String mpdir = DiaryUtils.currentDiaryDir + name + "~mp";
                File dir = new File(mpdir);
                if (dir.exists()) {
                    DiaryUtils.deletePaperDir(mpdir);
                }
                break;
            }
        }
        DiaryDao diaryDb = DiaryUtils.getDiaryDatabase(this);
        diaryDb.deleteDiary(name);
    }
    
    /**
     * Copies the "DiaryTitle" column of the cursor's current row onto the entry at pos. It always
     * returns true, and pos must be a valid index in diaryStore.
     */
    public final boolean updateDiaryTitle(int pos, Cursor diaryCursor) {
        DiaryEntry d = diaryStore.getEntry(pos);
        d.title = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryTitle"));
        return true;
    }
    
    /**
     * Appends an entry built from the cursor's current row, taking its date from the name. It
     * returns true when that name equals lastDiaryName, so a caller walking the cursor can tell
     * when it has reached that diary.
     */
    public final boolean isLastDiary(Cursor diaryCursor) {
        DiaryEntry d = new DiaryEntry();
        d.entryId = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryName"));
        d.date = DiaryUtils.parseDiaryDate(d.entryId);
        d.title = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryTitle"));
        diaryStore.addEntry(d);
        return d.entryId.equals(lastDiaryName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 is passed on to this screen's own caller before closing. Result 90 closes
        // this screen without setting a result.
        if (resultCode == 100) {
            setResult(100);
            finish();
            return;
        } else if (resultCode == 90) {
            finish();
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 50 && data != null) {
            // The portrait picked in the baby form; the widget reads it too.
            babyImagePath = data.getStringExtra("path");
            SharedPreferences.Editor editor = getSharedPreferences("babyInfo",
                    Context.MODE_PRIVATE).edit();
            editor.putString("Baby Image", babyImagePath);
            editor.commit();
            showBabyImage();
        }
        // Request 51 hands message 1 to DiaryUpdateHandler. Request 52 reapplies the theme
        // background, which was chosen in another screen.
        if (resultCode == RESULT_OK && requestCode != 50 && requestCode != 300) {
            if (requestCode == 51) {
                handler.sendEmptyMessage(1);
            } else if (requestCode == 52) {
                if (rootLayout != null) {
                    int resid = ThemeHelper.getInstance(this).getBackgroundResource();
                    rootLayout.setBackgroundResource(resid);
                }
            }
            
        }
       
    }

    @Override
    public void onBackPressed() {
        // While the baby form is showing, Back returns to the list instead of offering to exit.
        if (babyInit.getVisibility() == View.VISIBLE) { 
            showDiaryList(); 
        } else {
            DiaryUtils.confirmExit(activityContext);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switching = false;

        // Hide the title and the system notification bar before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.diary);

        
        
        activityContext = this;

        diaryStore = new DiaryEntryList(this);

        rootLayout = findViewById(R.id.root_layout);
        if (rootLayout != null) {
            int resid = ThemeHelper.getInstance(this).getBackgroundResource();
            rootLayout.setBackgroundResource(resid);
        }
        
        titleBar = (FrameLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundResource(R.drawable.state_bg);

        // The ad banner loads only when the current diary directory is the free-version path.
        if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.freeDiaryDirPath)) {

            AdView adView = (AdView) findViewById(R.id.ad);
            AdRequest adRequest = new AdRequest();
            adView.loadAd(adRequest);
        }

        diaryList = (MyListView) findViewById(R.id.diarylist);

        babyInit = (BabyInit) findViewById(R.id.babyInit);
        addButton = (ImageView) findViewById(R.id.add_diary);
        backButton = (ImageView) findViewById(R.id.back);
        addButton.setOnClickListener(addClickListener);
        backButton.setOnClickListener(backClickListener);
        SharedPreferences sp = getSharedPreferences("babyInfo",
                Context.MODE_PRIVATE);
        babyImagePath = sp.getString("Baby Image", null);
        showBabyImage();

        // The baby form shows until its "show again" box is cleared.
        if (sp.getBoolean("Init Show", true)) {
            diaryList.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            babyInit.setVisibility(View.VISIBLE);
        } else {
            showDiaryList();
        }
       
         
        // Media broadcasts carry file URIs, so the filter needs the "file" scheme or the receiver
        // would never match; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, intentFilter);
        
       
        
        // Records that the list view was the last one used; MainPage and InitPage read this flag
        // to choose their start screen.
        SharedPreferences sp2 = getSharedPreferences("FirstStart",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp2.edit();
        editor.putBoolean("ShowCalDiary", false);
        editor.commit();

        // A negative result from checkDiskSpace means storage is unusable, and the user is warned.
        if (DiaryUtils.checkDiskSpace() < 0) {
            DiaryUtils.logDebug("wmtest *********diary check sdcard = -1");
            DiaryUtils.showSdcardDialog(activityContext);
        }

        DiaryUtils.checkFirstInstall(this, handler);

        Cursor diaryCursor = DiaryUtils.getDiaryDatabase(this).queryLastDiaryName();
        // An empty result or a null name leaves the stored "Last Diary" value as it was.
        if (diaryCursor != null && diaryCursor.moveToFirst()) {
            String lastDiary = diaryCursor.getString(0);
            if (lastDiary != null) {
                // The widget reads the date as yyyyMMdd from babyInfo.
                SharedPreferences.Editor editor3 = sp.edit();
                editor3.putString("Last Diary", new SimpleDateFormat("yyyyMMdd")
                        .format(DiaryUtils.parseDiaryDate(lastDiary)));
                editor3.commit();
            }
        }

        if (diaryCursor != null) {
            diaryCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        switching = false;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mediaReceiver);
        DiaryUtils.closeDiaryDatabase();
    }

    @Override
    public void startManagingCursor(Cursor c) {
        super.startManagingCursor(c);
    }

    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids 1, 2 and 3 match the items built in onPrepareOptionsMenu. Case 6 opens the data
        // screen only when the current directory is the full-version path, and shows the
        // free-version dialog otherwise. The method always returns false.
        switch (item.getItemId()) {
        case 0:
            DiaryUtils.showContactDialog(getString(R.string.zii_copyright, DiaryUtils.getVersionName(this)), this);
            break;
        case 2: {
            DiaryUtils.shareApp(this);
        }
            break;
        case 1: {
            DiaryUtils.confirmExit(this);

        }
            break;
        case 3: {
            DiaryUtils.showMoreMenu(this);
        }
            break;

        case 4: {
            Intent intent = new Intent();
            intent.setClass(Diary.this, Help.class);
            startActivity(intent);
            break;
        }
        
        case 5: {
            Intent intent = new Intent();
            intent.setClass(Diary.this, Password.class);
            startActivityForResult(intent, 0);
        }
            break;
            
        case 6:
            if(DiaryUtils.currentDiaryDir.equals(DiaryUtils.diaryDirPath)) {
                Intent i = new Intent();
                i.setClass(this, DataActivity.class);
                startActivityForResult(i, 0);
            } else {
                DiaryUtils.showFreeVersionDialog(this);
                    
            }
                 
            break;
        }
        return false;
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed when the screen pauses, so the dialog does not stay attached to a window that
        // is leaving.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so clearing it first stops the items from adding
        // up.
        menu.removeGroup(0);
        menu.clear();
        menu.add(0, 2, 0, getString(R.string.menu_share))
                .setIcon(R.drawable.menushare);
        menu.add(0, 3, 0, getString(R.string.menu_more))
        .setIcon(R.drawable.menusetting);
        menu.add(0, 1, 0, getString(R.string.menu_exit))
                .setIcon(R.drawable.menuexit);

        return true;

    }

    
    @Override
    protected void onResume() {
        super.onResume();
       
        // Storage is checked again on each return to this screen, because it may have been removed
        // while the screen was away.
        if (DiaryUtils.checkDiskSpace() < 0) {
            DiaryUtils.showSdcardDialog(this);
        }
    }

}
