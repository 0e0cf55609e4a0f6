/*
 * Shows one diary full screen through a PaperSwitcher, which is the whole content view, starting
 * at the entry named by the "title" extra. dispatchTouchEvent looks at every touch before the
 * child views do: little movement counts as a tap, and a mostly horizontal drag that starts below
 * the switcher's top counts as a page swipe. Both are passed to paperSwitcher, and the event still
 * goes on to the children. onStop saves the content and sets needsRefresh, and onResume then posts
 * FullDiaryRefreshTask one second later. onActivityResult turns off that refresh when it finishes
 * the screen or loads a diary itself.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.jaldetec.happydiary_free.backup.DataActivity;
import com.jaldetec.happydiary_free.database.DiaryDao;
import com.jaldetec.happydiary_free.help.Help;
import com.jaldetec.happydiary_free.paper.PaperSwitcher;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

public class FullDiary extends Activity {

    /**
     * Position where the touch went down, used to decide whether the gesture is still a tap.
     */
    private int downRawY, downRawX;
    /**
     * The same down position, used to measure swipe distance and direction when the finger lifts.
     */
    private int startRawX, startRawY;

    private Cursor diaryCursor = null;

    private boolean swipeEnabled = true;
    private int touchSlop;

    PaperSwitcher paperSwitcher = null;
    private BroadcastReceiver mediaReceiver = new MediaSharedReceiver(this);
    private boolean needsRefresh = false;
    Handler handler = new Handler();

    // Direction of the last swipe, handed to the paper switcher on release.
    private int swipeDirection = -1;
    /**
     * Set on each down, and cleared once the finger moves past touchSlop along either axis.
     */
    private boolean tapCandidate = true;
    /**
     * Top of the switcher view plus its scroll offset at touch-down; swipes that start at or above
     * it are ignored.
     */
    private int switcherTop = 0;

    /**
     * When false, finger lifts that are not taps are not passed to paperSwitcher.navigate at all.
     */
    public final void setSwipeEnabled(boolean value) {
        this.swipeEnabled = value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int curRawY = (int) event.getRawY();
        int curRawX = (int) event.getRawX();

        switch (action) {

        case MotionEvent.ACTION_DOWN:
            downRawY = curRawY;
            downRawX = curRawX;

            startRawX = (int) event.getRawX();
            startRawY = (int) event.getRawY();
            swipeDirection = -1;
            tapCandidate = true;

            switcherTop = findViewById(R.id.switcher).getTop() + paperSwitcher.getScrollTop();
            break;

        case MotionEvent.ACTION_UP:
            // A tap is handled only as a tap, and the break skips swipe handling.
            if (tapCandidate) {
                paperSwitcher.handleTap(curRawY);
                break;
            }
            if (swipeEnabled) {
                // Example: with touchSlop 16, a touch down at (300, 500) and up at (100, 520)
                // moves 200 across and 20 down. 200 is more than both 16 and 20, so if 500 is
                // below switcherTop the direction is 1 (next). A gesture that fails these tests
                // leaves direction at -1, and navigate is still called with that value.
                if (Math.abs(startRawX - curRawX) > touchSlop
                        && Math.abs(startRawX - curRawX) > Math.abs(startRawY - curRawY)
                        && startRawY > switcherTop) {
                    if (startRawX > curRawX) {
                       // next page
                        swipeDirection = 1;
                    } else {
                        // previous page
                        swipeDirection = 0;
                    }
                }
                paperSwitcher.navigate(swipeDirection);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (Math.abs(downRawX - curRawX) > touchSlop
                    || Math.abs(downRawY - curRawY) > touchSlop) {
                tapCandidate = false;
            }
            break;
        }

        // Always passed on, so the child views receive every touch the swipe logic has already
        // seen.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set by default so onResume refreshes the page after returning from any screen. Only the
        // result-100 and loaded-title branches clear it again.
        needsRefresh = true;
        if (resultCode == 100) {
            setResult(100);
            finish();
            needsRefresh = false;
        } else if (resultCode == RESULT_OK && requestCode == 50) {
            // Dismissed screens return the name of a diary here, and it is loaded with start mode
            // 2. A missing title leaves the refresh in place.
            String diaryName = data.getStringExtra("title");
            if (diaryName != null) {
                paperSwitcher.loadDiary(diaryName, 2);
                needsRefresh = false;
            }
        } else if (resultCode == RESULT_OK && requestCode == 52) {
            if (paperSwitcher != null) {
                int resid = ThemeHelper.getInstance(this).getBackgroundResource();
                paperSwitcher.setBackgroundResource(resid);
            }
        } else {
            // Any other result, such as request 0 from the Password or data screens, is passed to
            // paperSwitcher.
            paperSwitcher.handleActivityResult(requestCode, resultCode, data);
        }
        DiaryUtils.logDebug("*************************onActivityResult");
    }

    @Override
    public void onBackPressed() {
        // Remembers the diary being shown before leaving. Back first closes editing if editing was
        // open, and finishes with RESULT_OK only when closeEditing reports that there was nothing
        // to close.
        String diaryName = paperSwitcher.getPaperName();
        if (diaryName != null) {
            DiaryUtils.setCurrentDiaryName(diaryName);
        }
        if (!paperSwitcher.closeEditing()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Start mode is 2 without extras, the "start mode" extra (default 2) when a title is
        // given, and 1 when extras exist but have no title.
        int start = 1;
        Bundle bundle = getIntent().getExtras();
        String item = null;
        if (bundle != null) {
            start = bundle.getInt("start mode", 2);
            item = bundle.getString("title");
            if (item == null) {
                start = 1;
            }
            DiaryDao database = DiaryUtils.getDiaryDatabase(this);
            if (database != null) {
                if (diaryCursor != null) {
                    diaryCursor.close();
                }
                diaryCursor = database.queryAllDiaries();
                if (diaryCursor != null && diaryCursor.moveToFirst()) {
                    String title;
                    // Walks the cursor until the "DiaryName" column matches item, or stops on the
                    // last row if nothing matches. The cursor stays open in the field until
                    // onDestroy.
                    while (true) {
                        title = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryName"));
                        if (TextUtils.equals(item, title))
                            break; // found it.
                        if (!diaryCursor.moveToNext())
                            break; // no such record.
                    }
                }
            }
        } else {
            start = 2;
            DiaryUtils.logDebug("FullDiary bundle is null");
        }

        paperSwitcher = new PaperSwitcher(this);
        int resid = ThemeHelper.getInstance(this).getBackgroundResource();
        paperSwitcher.setBackgroundResource(resid);

        paperSwitcher.setRecordPlayerListener(new FullDiaryToggleListener(this));
        paperSwitcher.setVideoPlayerListener(new FullDiarySwitchListener(this));

        // Runs before setContentView, so the switcher's views are built before they are attached.
        paperSwitcher.loadDiary(item, start);

        setContentView(paperSwitcher);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, intentFilter);

        // Scaled to screen density, so swipe and tap thresholds feel the same across devices.
        final ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledTouchSlop();

        // Looked up inside the switcher's views after they are attached; it may be absent, hence
        // the null check.
        View returnImg = findViewById(R.id.returnbtn);
        if (returnImg != null) {
            returnImg.setOnClickListener(new FullDiaryBackListener(this));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);
        // Releases the switcher's resources, and closes the cursor kept from onCreate.
        paperSwitcher.release();
        if (diaryCursor != null) {
            diaryCursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            DiaryUtils.showContactDialog(getString(R.string.zii_copyright, DiaryUtils.getVersionName(this)),
                    this);
            break;

        case 2:
            DiaryUtils.shareApp(this);
            break;

        case 1: {
            DiaryUtils.confirmExit(this);
        }
            break;

        // Before leaving, the current diary name is stored and editing is closed, so the next
        // screen works with saved content; case 6 does the same before opening the data screen.
        case 3:
        {
            String diaryName = paperSwitcher.getDiaryName();
            if (diaryName != null) {
                DiaryUtils.setCurrentDiaryName(diaryName);
            }
            paperSwitcher.closeEditing();

            DiaryUtils.showMoreMenu(this);
        }
            break;

        case 4:
        {
            Intent intent = new Intent();
            intent.setClass(FullDiary.this, Help.class);
            startActivity(intent);
        }
            break;

        case 5: {
            Intent intent = new Intent();
            intent.setClass(FullDiary.this, Password.class);
            startActivityForResult(intent, 0);

        }
            break;

        case 6: {
            if(DiaryUtils.currentDiaryDir.equals(DiaryUtils.diaryDirPath)) {
                String diaryName = paperSwitcher.getDiaryName();
                if (diaryName != null) {
                    DiaryUtils.setCurrentDiaryName(diaryName);
                }
                paperSwitcher.closeEditing();
               
                Intent i = new Intent();
                i.setClass(this, DataActivity.class);
                startActivityForResult(i, 0);
            } else {
                DiaryUtils.showFreeVersionDialog(this);
                    
            }
        }    
            break;
        }
        
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.removeGroup(0);
        menu.clear();
        menu.add(0, 2, 0, getString(R.string.menu_share)).setIcon(
                R.drawable.menushare);
        menu.add(0, 3, 0, getString(R.string.menu_more)).setIcon(R.drawable.menusetting);
        menu.add(0, 1, 0, getString(R.string.menu_exit)).setIcon(R.drawable.menuexit);
        return true;
        
    }

    @Override
    protected void onResume() {
        // The refresh is posted one second later through the handler rather than run at once; the
        // check happens before super.onResume.
        if (needsRefresh) {
            if (paperSwitcher != null) {
                handler.postDelayed(new FullDiaryRefreshTask(this), 1000);
            }
        }
        super.onResume();

    }

    @Override
    protected void onStop() {
        // Leaving the screen marks the page for refresh on return, and saves the content while the
        // switcher still holds it.
        needsRefresh = true;
        paperSwitcher.saveContent();
        DiaryUtils.logDebug("release all bmp when stop");

        super.onStop();
    }

}
