/*
 * Shows a month calendar above a paper view of one diary and keeps the two in step. onCreate wires
 * the static labels of CalendarSwitcher and the arrows of CalendarPaperSwitcher to this activity's
 * views. dispatchTouchEvent watches every touch, turning horizontal swipes into month changes and
 * short taps on the paper into opening or creating that diary. Results from started activities may
 * finish this one, reload a chosen diary or reapply the theme; otherwise they set needsRefresh, as
 * every stop does, so onResume schedules a delayed refresh through the handler. onStop saves the
 * paper's content, and onDestroy releases it and closes the diary database.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jaldetec.happydiary_free.backup.DataActivity;
import com.jaldetec.happydiary_free.calendar.CalendarPaperSwitcher;
import com.jaldetec.happydiary_free.calendar.CalendarSwitcher;
import com.jaldetec.happydiary_free.calendar.MonthView;
import com.jaldetec.happydiary_free.help.Help;
import com.jaldetec.happydiary_free.paper.MyEditText;
import com.jaldetec.happydiary_free.theme.ThemeHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarDiary extends Activity implements View.OnClickListener,ViewSwitcher.ViewFactory {

	private MonthView calendarData = null;
	CalendarSwitcher calendarSwitcher = null;
	CalendarPaperSwitcher paperSwitcher = null;
	TextView yearView;
	MyEditText dateEdit;
	TextView diaryNumView;
	
	private int month;
	private int year;
	/**
	 * Last touch position in raw screen pixels; each move event replaces it, so it trails the
	 * finger rather than holding the down point.
	 */
	private int downY;
	private int downX;
	private int touchSlop;
	/**
	 * Static guard so repeated showtype taps start Diary only once; cleared in onCreate and
	 * onDestroy.
	 */
	private static boolean switching = false;
	private View rootLayout = null;
	private ImageView showTypeButton = null;
	private ImageView newDiaryButton = null;
	ImageView leftButton = null;
	ImageView rightButton = null;
	private LinearLayout diaryBelowLayout = null;
	private LinearLayout dateTitleLayout = null;
	private String[] monthNames = null;
	private long downTime = 0;
	private boolean pendingRefresh = false;
	
	private FrameLayout titleBar = null;

	/**
	 * Registered for media removal broadcasts in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mediaReceiver = new DiaryMediaReceiver(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = true;

        int curY = (int)event.getRawY();
        int curX = (int)event.getRawX();
        
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = curY;
			downX = curX;
			// A new gesture starts with no direction and counts as a tap until a move exceeds the
			// slop.
			swipeDirection = -1;
			isTap = true;
			downTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_MOVE:
		    // Because downX and downY are replaced after each move, the slop is measured between
		    // consecutive move events, not from the first touch.
		    if (Math.abs(downX - curX) > touchSlop
		            || Math.abs(downY - curY) > touchSlop) {
		        isTap = false;
		    }
			
			// A horizontal step larger than the slop and larger than the vertical step sets the
			// direction: a finger moving left gives 1, moving right gives 0. Example: with a slop
			// of 16, a step from x 300 to 250 with 10 pixels of vertical change gives 1.
			if (Math.abs(downX - curX) > touchSlop &&
				Math.abs(downX - curX) > Math.abs(downY - curY)) {
				if (downX > curX) 
					swipeDirection = 1;
				else 
					swipeDirection = 0;				
			}
			downY = curY;
			downX = curX;
			break;
		case MotionEvent.ACTION_UP:
			// Direction 0 scrolls to the previous month and 1 to the next, but only when the
			// finger lifts inside the calendar's vertical bounds. The month label is refreshed
			// from the switcher either way, and monthNames is indexed by the one-based month minus
			// one.
			if (swipeDirection == 0) {
				if (downY > calendarSwitcher.getTop() &&
						downY < calendarSwitcher.getBottom()) {
					calendarSwitcher.scrollToPrevious();
				}
				month = calendarSwitcher.getSelectedMonth();
				year = calendarSwitcher.getSelectedYear();
				yearView.setText(monthNames[month-1]+" "+year);
			} else if (swipeDirection == 1) {
				if (downY > calendarSwitcher.getTop() &&
						downY < calendarSwitcher.getBottom()) {
					calendarSwitcher.scrollToNext();
				}
				month = calendarSwitcher.getSelectedMonth();
				year = calendarSwitcher.getSelectedYear();
				yearView.setText(monthNames[month-1]+" "+year);
			}
			
			if (downY > diaryBelowLayout.getTop()+dateTitleLayout.getHeight() &&
					downY < diaryBelowLayout.getBottom()) {
				// Horizontal offset in pixels from the paper's padded left edge; the 80 to 400
				// window below uses the same pixels.
				int pageXOffset = downX-diaryBelowLayout.getPaddingLeft()-diaryBelowLayout.getLeft();
				int pageYOffset = downY-(diaryBelowLayout.getTop()+dateTitleLayout.getHeight());
				
				// Only taps over the paper area open a diary
				if (pageXOffset < 80 || pageXOffset > 400) {
						result = super.dispatchTouchEvent(event);
	                    return result;
				}
				
				// A tap that stayed within the slop and ended before the long-press timeout counts
				// as a click. The picked diary name is cleared on the paper, then opened as
				// existing if the database finds a row for it and as new otherwise. The event is
				// consumed by returning true without passing it to the child views.
				if (isTap &&
			            event.getEventTime() - downTime < ViewConfiguration
			                    .getLongPressTimeout()) {

					    DiaryUtils.logDebug("wmtest ************onclick paper");
					    String dateName = paperSwitcher.getDiaryName();
					    paperSwitcher.clearPickedDiary();
						
						if (dateName != null && DiaryUtils.getDiaryDatabase(this) != null) {
							Cursor diaryCursor = DiaryUtils.getDiaryDatabase(this).findDiaryByName(dateName);
							if (diaryCursor != null && diaryCursor.getCount()>0) {
								DiaryUtils.openDiary(this, dateName, true);
							} else {
								DiaryUtils.openDiary(this, dateName, false);
							}
							
							if (diaryCursor != null) {
								diaryCursor.close();
							}
						}
						return result;
			        }
			}
			
			break;
		}
		
		// Every other event, including up events outside the paper, goes through normal dispatch.
		result = super.dispatchTouchEvent(event);
		return result;
	}

	private boolean isTap = true;
	private int swipeDirection = -1;
	
	@Override
	public View makeView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			// The menu is rebuilt every time it is shown, with only share (2), more (3) and exit
			// (1).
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
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case 0:
            	DiaryUtils.showContactDialog(getString(R.string.zii_copyright, DiaryUtils.getVersionName(this)), this);
            	break;
            case 1:
            	DiaryUtils.confirmExit(this);
                break;
            case 2:
            	DiaryUtils.shareApp(this);
            	break;
            case 3: {
            	DiaryUtils.showMoreMenu(this);
            } 
            	break;
            case 4: {
            	Intent intent = new Intent();
            	intent.setClass(this, Help.class);
        		startActivity(intent);
            }
            	break;
            case 5: {
            	Intent intent = new Intent();
            	intent.setClass(this, Password.class);
            	startActivityForResult(intent, 0);    	
            }
        	break;
        	case 6: {
        		// The backup screen opens only when the current diary folder is diaryDirPath;
        		// otherwise the free-version dialog is shown.
        		if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.diaryDirPath)) {
	        		Intent intent = new Intent();
	            	intent.setClass(this, DataActivity.class);
	            	startActivityForResult(intent, 0); 
        		} else {
        			DiaryUtils.showFreeVersionDialog(this);
        		}
            }
        	break;
            default:
                break;
        }
        
        // Returning false lets the platform continue its usual handling of the item.
        return false;
    }
	
	private void switchToDiary() {
		// Starts Diary and finishes this activity, so the two screens replace each other rather
		// than stacking.
		synchronized(this) {
		Intent intent = new Intent();
		intent.setClass(this, Diary.class);
		startActivity(intent);
		finish();
		}
	}
	
	// Reconnects the calendar and paper switchers and shows today's diary on the paper.
	static void refreshDiaries(CalendarDiary diary) {
		if (diary.calendarSwitcher != null) {
			diary.calendarSwitcher.showMonth();
			CalendarSwitcher.setPaperSwitcher(diary.paperSwitcher);
			CalendarSwitcher.setTitleEditor(diary.dateEdit);
			CalendarSwitcher.setCountLabel(diary.diaryNumView);
			CalendarSwitcher.setMonthLabel(diary.yearView);
		}
		if (diary.paperSwitcher != null) {
			diary.paperSwitcher.resumeContent();
			diary.paperSwitcher.setCalendarSwitcher(diary.calendarSwitcher);
			diary.paperSwitcher.setEditText(diary.dateEdit);
			diary.paperSwitcher.setHeaderView(diary.diaryNumView);
			diary.paperSwitcher.setMonthLabel(diary.yearView);
			diary.paperSwitcher.setLeftArrow(diary.leftButton);
			diary.paperSwitcher.setRightArrow(diary.rightButton);
			String todayKey = DiaryUtils.getTodayKey();
			if (DiaryUtils.getDiaryDatabase(diary) != null) {
				Cursor diaryCursor = DiaryUtils.getDiaryDatabase(diary).findDiariesByPrefix(todayKey);
				// The cursor's current row supplies the name and title, and the count label reads
				// (count - position)/count.
				if (diaryCursor != null && diaryCursor.getCount() > 0) {
					String diaryName = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryName"));
					String diaryTitle = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryTitle"));
					diary.paperSwitcher.loadDiary(diaryName, 2);
					diary.diaryNumView.setText((diaryCursor.getCount() - diaryCursor.getPosition())
							+ "/" + diaryCursor.getCount());
					diary.dateEdit.formatText(diaryTitle);
				} else {
					// With no entry for today, selectDate loads the name nextDiaryName returns for
					// today and writes no_diary over the old title and count.
					int temp = Integer.parseInt(todayKey);
					// The key is read as decimal fields: 1240305 gives month 3, year 124 + 1900 =
					// 2024 and day 5.
					CalendarSwitcher.selectDate(temp / 100 % 100, temp / 10000 + 1900, temp % 100);
				}
				if (diaryCursor != null) {
					diaryCursor.close();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result first asks for a refresh on resume; the branches below clear it when they
    	// update or close the screen themselves.
    	needsRefresh = true;
    	// Result 100 is passed on to this activity's caller and 90 is not; both close the
    	// calendar.
    	if (resultCode == 100) {
    		needsRefresh = false;
    		setResult(100);
    		finish();
    	}
    	
    	else if (resultCode == 90) {
    		needsRefresh = false;
    		finish();
    	} else if (resultCode == Activity.RESULT_OK) {
    	        // Request 51 reloads the diary DiaryUtils reports as current, sets its title and
    	        // moves the calendar to its date; the title is null when no row is found.
    	        if (requestCode==51) {
    	            if (paperSwitcher != null) {
    	                String diaryName = DiaryUtils.getCurrentDiaryName();
    	                if (diaryName != null) {
    	                    needsRefresh = false;
    	                    paperSwitcher.loadDiary(diaryName, 2);
    	                    if (DiaryUtils.getDiaryDatabase(this) != null) {
    	                    String theDiaryTitle = null;
    	                    Cursor diaryCursor = DiaryUtils.getDiaryDatabase(this).findDiaryByName(diaryName);
    	                    if (diaryCursor != null && diaryCursor.getCount()>0) {
    	                        theDiaryTitle = diaryCursor.getString(diaryCursor.getColumnIndex("DiaryTitle"));
    	                    }
    	                    if (diaryCursor != null) {
    	                        diaryCursor.close();
    	                    }
    	                    dateEdit.formatText(theDiaryTitle);
    	                    }
    	                    
    	                    if (calendarSwitcher != null) {
    	                        // The diary name is a date key followed by two more characters,
    	                        // which are dropped before parsing; "124030501" yields day 5,
    	                        // month 3 and year 2024.
    	                        int temp = Integer.parseInt(diaryName.substring(0,diaryName.length()-2));
    	                        int dateDay = temp%100;
    	                        temp /= 100;
    	                        int dateMonth = temp%100;
    	                        temp /= 100;
    	                        int dateYear = temp+1900;
    	                        calendarSwitcher.showDiaryDate(diaryName);
    	                        calendarSwitcher.showMonthOf(dateMonth, dateYear, dateDay);                 
    	                    }
    	                }
    	            }
    	        } else if (requestCode==52 && rootLayout != null) {
    	            rootLayout.setBackgroundResource(ThemeHelper.getInstance(this)
    	                    .getBackgroundResource());
    	        }
    		}
    }
	private boolean needsRefresh = false;
	/**
	 * Passed to checkFirstInstall and used by onResume to post the delayed refresh.
	 */
	private Handler handler = new CalendarHandler(this);
	
	@Override
	public void onBackPressed() {
    	// Back asks for confirmation through confirmExit instead of finishing at once.
    	DiaryUtils.confirmExit(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showtype:
			if (!switching) {
				switching = true;
				switchToDiary();
			}
			break;
		case R.id.newdiary: {
			// 0 lets a new diary be created; a positive result shows the sdcard_full message and a
			// negative one the sdcard_mount message.
			int checkSDCard = DiaryUtils.checkDiskSpace();
            	if (checkSDCard==0) {
            		String dateName = DiaryUtils.getTodayKey();
					
					if (dateName != null) {
						// nextDiaryName picks the name for a new entry on today's date, and
						// openDiary gets false to open it as new.
						dateName = DiaryUtils.nextDiaryName(this, dateName);
						if (dateName != null) {
							DiaryUtils.openDiary(this, dateName, false);
						}
					}
            	} else if (checkSDCard > 0) {
            		DiaryUtils.showMessageDialog(getString(R.string.sdcard_full),this);
            	} else if (checkSDCard < 0) {
            		DiaryUtils.showMessageDialog(getString(R.string.sdcard_mount),this);
            	}
		}
			break;
		case R.id.leftdiary: {
			// The paging arrows start invisible in onCreate and step the paper to the previous or
			// next diary.
			paperSwitcher.goPrevious();
		}
			break;
		case R.id.rightdiary: {
		paperSwitcher.goNext();
		}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		switching = false;
		// Window features must be requested before setContentView, so the title bar is removed and
		// fullscreen set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.caldiary);
		monthNames = getResources().getStringArray(R.array.month_name);
		rootLayout = findViewById(R.id.root_layout);
		rootLayout.setBackgroundResource(ThemeHelper.getInstance(this).getBackgroundResource());
		
		titleBar = (FrameLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundResource(R.drawable.state_bg);
		
    	// Ads load only when the current diary folder is the free one.
    	if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.freeDiaryDirPath)) {
    		AdView ad = (AdView)findViewById(R.id.ad);
    		AdRequest request = new AdRequest();
    		ad.loadAd(request);
    	}

		calendarSwitcher = (CalendarSwitcher)findViewById(R.id.calswitcher);
		
		
		paperSwitcher = (CalendarPaperSwitcher)findViewById(R.id.diaryswitcher);
		if (paperSwitcher != null) {			
			paperSwitcher.hideTitleBar();
		}
		
		yearView = (TextView)findViewById(R.id.year);
		
		showTypeButton = (ImageView)findViewById(R.id.showtype);
		showTypeButton.setOnClickListener(this);
		
		newDiaryButton = (ImageView)findViewById(R.id.newdiary);
		newDiaryButton.setOnClickListener(this);
		
		diaryBelowLayout = (LinearLayout)findViewById(R.id.diarybelow);
		dateTitleLayout = (LinearLayout)findViewById(R.id.datetitle);
		dateEdit = (MyEditText)findViewById(R.id.diarydate);
		// Display-only; refreshDiaries and onActivityResult write it through formatText.
		dateEdit.setEnabled(false);
		diaryNumView = (TextView) findViewById(R.id.diarynum);
		leftButton = (ImageView) findViewById(R.id.leftdiary);
		rightButton = (ImageView) findViewById(R.id.rightdiary);
		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Wired here as well as in refreshDiaries, so a swipe before message 1 finds this
		// activity's views rather than none or a previous activity's.
		CalendarSwitcher.setPaperSwitcher(paperSwitcher);
		CalendarSwitcher.setTitleEditor(dateEdit);
		CalendarSwitcher.setCountLabel(diaryNumView);
		CalendarSwitcher.setMonthLabel(yearView);
		paperSwitcher.setLeftArrow(leftButton);
		paperSwitcher.setRightArrow(rightButton);
		
		// Today's key sets the month label: 1240305 gives month 3 and year 2024, shown as
		// monthNames[2] and the year.
		int temp = Integer.parseInt(DiaryUtils.getTodayKey());
		int dateDay = temp%100;
		temp /= 100;
		int dateMonth = temp%100;
		temp /= 100;
		int dateYear = temp+1900;
        Calendar calendar = new GregorianCalendar();
        calendar.set(dateYear, dateMonth-1, dateDay);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK)-1;
		yearView.setText(monthNames[dateMonth-1]+" "+dateYear);
		
		// Device-scaled slop that dispatchTouchEvent uses to tell taps from drags.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    	filter.addAction(Intent.ACTION_MEDIA_EJECT);
    	filter.addAction(Intent.ACTION_MEDIA_SHARED);
    	// Media broadcasts carry a file URI, so the filter needs the "file" scheme to match them.
    	filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
        SharedPreferences.Editor mEdit = this.getSharedPreferences("FirstStart",
                android.content.Context.MODE_PRIVATE).edit();
        // Records in "FirstStart" that the calendar screen has been shown.
        mEdit.putBoolean("ShowCalDiary", true);
        mEdit.commit();  
        
        // A negative result, the one that also gives the sdcard_mount message, shows the storage
        // dialog at start.
        if (DiaryUtils.checkDiskSpace() < 0) {
			DiaryUtils.logDebug("wmtest *********diary check sdcard = -1");
			DiaryUtils.showSdcardDialog(this);
		} 
        
        DiaryUtils.checkFirstInstall(this, handler);
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        switching = false;
        // Undoes the registration made in onCreate.
        unregisterReceiver(mediaReceiver);
        paperSwitcher.release();
        DiaryUtils.closeDiaryDatabase();
    }
	
	@Override
	public void startManagingCursor(Cursor c) {
		super.startManagingCursor(c);
	}
	
	@Override
	protected void onResume() {
        // A pending refresh is posted as a CalendarRefreshTask one second later rather than run at
        // once.
        if (needsRefresh && paperSwitcher != null) {
            handler.postDelayed(new CalendarRefreshTask(this), 1000);
        }                
        super.onResume();
    }
	
	@Override
	protected void onStop() {
        // Leaving the screen marks it for refresh on return and saves the paper's current content.
        needsRefresh = true; 
        paperSwitcher.saveContent();
        
        super.onStop();
    }
}
