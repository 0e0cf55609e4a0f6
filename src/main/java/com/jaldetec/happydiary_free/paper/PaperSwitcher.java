/*
 * Shows one diary page at a time in an inner ViewSwitcher and moves between pages in the order of
 * a database cursor over all diaries. loadDiary opens the cursor, finds the requested page and
 * puts a new MediaPaper in the current slot. goNext and goPrevious step the cursor, build a
 * MediaPaper in the other slot, show its date and animate the switch. Every new paper gets the
 * stored record and video player listeners after the old paper is released through
 * clearCurrentView.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.calendar.CalendarSwitcher;
import com.jaldetec.happydiary_free.paper.media.PlaybackListener;
import com.jaldetec.happydiary_free.paper.media.SeekTouchCallback;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PaperSwitcher extends ViewSwitcher implements ViewSwitcher.ViewFactory, EditBarListener
{
	/**
	 * Every MediaPaper gets this id, so the open page's paper is always found under the same id.
	 */
	protected final int viewId = 100;

	protected Context context = null;
	protected MediaPaper mediaPaper = null;
	protected ViewSwitcher switcher = null;
	/**
	 * Cursor over all diaries, opened by loadDiary; its row is the current page, and goNext and
	 * goPrevious move it. It is closed and reopened by loadDiary for any non-null page, and closed
	 * by release.
	 */
	protected Cursor cursor = null;
	protected MyEditText editText = null;
	protected TextView headerView = null;
	protected TextView monthLabel = null;
	protected ImageView leftArrow = null;
	protected ImageView rightArrow = null;
	protected SeekTouchCallback recordPlayerListener = null;
	protected PlaybackListener videoPlayerListener = null;
	protected CalendarSwitcher calendarSwitcher = null;
	private FrameLayout titleBarBg = null;

	Handler handler = new Handler();

	public PaperSwitcher(Context context)
	{
		this(context, null);
	}

	public PaperSwitcher(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.fulldiary, this);

		switcher = ((ViewSwitcher) findViewById(R.id.switcher));

		// customize Header Bar
		titleBarBg = (FrameLayout) findViewById(R.id.title_bar_bg);
		titleBarBg.setBackgroundResource(R.drawable.state_bg);

		// Ads load only when the open diary is the free diary folder.
		if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.freeDiaryDirPath))
		{
			AdView adView = (AdView) findViewById(R.id.ad);
			adView.loadAd(new AdRequest());
		}
		View editModeBtn = findViewById(R.id.editmodebtn);
		if(editModeBtn != null)
		{
			editModeBtn.setOnClickListener(new EditModeClickListener(this));
		}

		if (switcher != null)
		{
			// setFactory makes the inner switcher build its two page slots through makeView.
			switcher.setFactory(this);
		}
	}

	/**
	 * Type 0 goes to the next page and type 1 to the previous one. Other values, no paper or edit
	 * mode do nothing.
	 */
	public final void navigate(int type)
	{
		if (mediaPaper != null && !mediaPaper.editMode())
		{
			if (type == 0)
			{
				goNext();
			}
			else if (type == 1)
			{
				goPrevious();
			}
		}
	}

	/**
	 * Activity results go to the open paper and are dropped when none is loaded.
	 */
	public final void handleActivityResult(int reqCode, int resCode, Intent data)
	{
		if (mediaPaper != null)
		{
			mediaPaper.onActivityResult(reqCode, resCode, data);
		}
	}

	public final void setLeftArrow(ImageView image)
	{
		leftArrow = image;
	}

	public final void setHeaderView(TextView view)
	{
		headerView = view;
	}

	public final void setCalendarSwitcher(CalendarSwitcher calendarSwitcher)
	{
		this.calendarSwitcher = calendarSwitcher;
	}

	public final void setEditText(MyEditText editText)
	{
		this.editText = editText;
	}

	/**
	 * The listener is kept for papers created later and handed to the current paper now.
	 */
	public final void setRecordPlayerListener(SeekTouchCallback listener)
	{
		recordPlayerListener = listener;
		if (mediaPaper != null)
			mediaPaper.setRecordPlayerListener(listener);
	}

	/**
	 * Follows the same pattern as the record player listener.
	 */
	public final void setVideoPlayerListener(PlaybackListener listener)
	{
		videoPlayerListener = listener;
		if (mediaPaper != null)
			mediaPaper.setVideoPlayerListener(listener);
	}

	/**
	 * Page names pack a decimal year minus 1900, a two-digit month and a two-digit day. For
	 * example, 1120315 gives day 15, then month 3, then 112 + 1900 = 2012.
	 */
	protected final void showDate(String pageName)
	{
		int num = Integer.parseInt(pageName);
		int day = num % 100;
		num /= 100;
		int month = num % 100;
		num /= 100;
		int year = num + 1900;
		String[] months = getResources().getStringArray(R.array.month_name);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(year, month, day);
		calendar.get(Calendar.DAY_OF_WEEK);
		if (calendarSwitcher != null)
		{
			calendarSwitcher.showMonthOf(month, year, day);
		}
		if (monthLabel != null)
		{
			// month is 1-based here, so month 1 picks the first name in month_name.
			String month_name = months[month - 1];
			monthLabel.setText(month_name + " " + year);
		}
	}
	
	/**
	 * A null page forces action 1 and leaves the cursor as it was. Otherwise the cursor is
	 * reopened and left on the row named page, or past the last row when none matches, which
	 * getDiaryName then reports as null. The page is loaded either way.
	 */
	public void loadDiary(String page, int action)
	{
		if (page == null)
		{
			action = 1;
		}
		else if (DiaryUtils.getDiaryDatabase(context) != null)
		{
			if (cursor != null)
			{
				cursor.close();
			}
			cursor = DiaryUtils.getDiaryDatabase(context).queryAllDiaries();
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					String pn = null;
					do
					{
						pn = cursor.getString(cursor.getColumnIndex("DiaryName"));
						if (page.equals(pn))
						{
							break;
						}
					} while (cursor.moveToNext());
				}
			}

		}
		// The old paper is released and the current slot emptied before the new paper goes in, so
		// the slot holds one paper.
		clearCurrentView();
		LinearLayout contentView = (LinearLayout) switcher.getCurrentView();
		contentView.removeAllViews();
		mediaPaper = new MediaPaper(context);
		if (mediaPaper != null)
		{
			mediaPaper.setId(viewId);
			mediaPaper.setListener(this);
			mediaPaper.load(context, page, action);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentView.addView(mediaPaper, layoutParams);
			if (recordPlayerListener != null)
			{
				mediaPaper.setRecordPlayerListener(recordPlayerListener);
			}
			if (videoPlayerListener != null)
			{
				mediaPaper.setVideoPlayerListener(videoPlayerListener);
			}
			contentView.invalidate();
		}
	}
	
	/**
	 * In edit mode, asks the drag layer to auto-scroll for a tap measured below the title bar. For
	 * example, y 300 under a 50-pixel title bar passes 250.
	 */
	public final void handleTap(int y)
	{
		if ((mediaPaper != null) && mediaPaper.editMode())
		{
			DiaryUtils.logDebug("drag click");
			DragLayer dragLayer = (DragLayer) mediaPaper.findViewById(R.id.dragLayer);
			View titleBar = findViewById(R.id.title_bar);
			dragLayer.autoScroll(y - titleBar.getHeight());
		}
	}

	public final void setRightArrow(ImageView image)
	{
		rightArrow = image;
	}

	public final void setMonthLabel(TextView view)
	{
		monthLabel = view;
	}

	/**
	 * Does nothing without a cursor from loadDiary. At the first row the step fails and the cursor
	 * is put back on the first row.
	 */
	public void goPrevious()
	{
		if (cursor == null)
			return;
		// getNextView is the hidden slot; the new paper is built there, and showPrevious animates
		// it in.
		if (cursor.moveToPrevious() && switcher != null)
		{
			switcher.setInAnimation(context, R.anim.push_left_in);
			switcher.setOutAnimation(context, R.anim.push_right_out);
			clearCurrentView();
			LinearLayout next = (LinearLayout) switcher.getNextView();
			next.removeAllViews();
			String paperName = cursor.getString(cursor.getColumnIndex("DiaryName"));
			String pageName = paperName;
			// Names over eight characters have their last two characters dropped before the date
			// is parsed. load still receives the full name.
			if (paperName.length() > 8)
			{
				pageName = paperName.substring(0, paperName.length() - 2);
			}
			mediaPaper = new MediaPaper(context);
			if (mediaPaper != null)
			{
				mediaPaper.setId(viewId);
				mediaPaper.setListener(this);
				mediaPaper.load(context, paperName, 2);
				showDate(pageName);
				if (recordPlayerListener != null)
				{
					mediaPaper.setRecordPlayerListener(recordPlayerListener);
				}
				if (videoPlayerListener != null)
				{
					mediaPaper.setVideoPlayerListener(videoPlayerListener);
				}
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				next.addView(mediaPaper, layoutParams);
				switcher.showPrevious();
			}
		}
		else
		{
			cursor.moveToFirst();
		}
	}

	/**
	 * Moves forward the same way goPrevious moves back. A failed step past the last row leaves the
	 * cursor after the end, so it is moved back to the last row. Without a cursor from loadDiary,
	 * it does nothing.
	 */
	public void goNext()
	{
		if (cursor == null)
			return;
		DiaryUtils.logDebug("scrollToNext ****" + cursor.getPosition() + "**" + cursor.getCount());
		if (cursor.moveToNext() && switcher != null)
		{
			switcher.setInAnimation(context, R.anim.push_right_in);
			switcher.setOutAnimation(context, R.anim.push_left_out);
			clearCurrentView();
			LinearLayout next = (LinearLayout) switcher.getNextView();
			next.removeAllViews();
			String paperName = cursor.getString(cursor.getColumnIndex("DiaryName"));
			String pageName = paperName;
			if (paperName.length() > 8)
			{
				pageName = paperName.substring(0, paperName.length() - 2);
			}
			mediaPaper = new MediaPaper(context);
			if (mediaPaper != null)
			{
				mediaPaper.setId(viewId);
				mediaPaper.setListener(this);
				mediaPaper.load(context, paperName, 2);
				showDate(pageName);
				if (recordPlayerListener != null)
				{
					mediaPaper.setRecordPlayerListener(recordPlayerListener);
				}
				if (videoPlayerListener != null)
				{
					mediaPaper.setVideoPlayerListener(videoPlayerListener);
				}
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				next.addView(mediaPaper, layoutParams);
			}
			switcher.showNext();
		}
		else
		{
			cursor.moveToLast();
		}
	}

	/**
	 * Name at the cursor's current row; null with no cursor or when it is on no row, as after a
	 * page that loadDiary did not find.
	 */
	public String getDiaryName()
	{
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && !cursor.isAfterLast())
			{
				return cursor.getString(cursor.getColumnIndex("DiaryName"));
			}
		}
		return null;
	}

	/**
	 * Releases the current paper and closes the cursor.
	 */
	public void release()
	{
		if (mediaPaper != null)
		{
			mediaPaper.release();
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * The edit bar is hidden in edit mode and shown otherwise; a paper must already be loaded.
	 */
	@Override
	public final void updateEditBar()
	{
		RelativeLayout editBar = (RelativeLayout) findViewById(R.id.edit_bar);
		if (mediaPaper.editMode())
		{
			editBar.setVisibility(View.GONE);
		}
		else
		{
			editBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the emotion grid or else leaves edit mode, which saves; false when neither was open.
	 */
	public final boolean closeEditing()
	{
		return (mediaPaper != null ? mediaPaper.onBackPressed() : false);
	}

	/**
	 * Date name of the open paper, or null before any page is loaded.
	 */
	public final String getPaperName()
	{
		return (mediaPaper != null ? mediaPaper.getPaperDate() : null);
	}

	/**
	 * Releases the current paper and removes every child of the visible slot. mediaPaper stays set
	 * until a new paper replaces it.
	 */
	protected final void clearCurrentView()
	{
		if (mediaPaper != null)
		{
			mediaPaper.release();
		}
		LinearLayout current = (LinearLayout) switcher.getCurrentView();
		if (current.getChildCount() > 0)
		{
			current.removeAllViews();
		}
	}

	/**
	 * saveContent forwards to the paper's refresh, resumeContent to saveAll and pauseContent to
	 * release. Each does nothing before a page is loaded.
	 */
	public final void saveContent()
	{
		if (mediaPaper != null)
		{
			mediaPaper.refresh();
		}
	}

	public final void resumeContent()
	{
		if (mediaPaper != null)
		{
			mediaPaper.saveAll();
		}
	}

	public final void pauseContent()
	{
		if (mediaPaper != null)
		{
			mediaPaper.release();
		}
	}

	/**
	 * Builds one page slot as a vertical LinearLayout that fills the switcher; the page-loading
	 * methods cast slots to LinearLayout.
	 */
	@Override
	public View makeView()
	{
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLinearLayout.setLayoutParams(layoutParams);
		return mLinearLayout;
	}

	/**
	 * Scroll offset of the open paper, or 0 when none is loaded.
	 */
	public final int getScrollTop()
	{
		return (mediaPaper != null ? mediaPaper.getScrollTop() : 0);
	}
}
