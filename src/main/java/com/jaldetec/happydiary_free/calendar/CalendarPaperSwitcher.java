/*
 * Shows one diary page at a time for the calendar screen and steps through all diaries with a
 * cursor from queryAllDiaries. loadDiary opens a fresh cursor and places it on the requested
 * diary, on the first row numbered below it, or on the last row. It then builds either a
 * MediaPaper or the empty-diary layout in the switcher's current view. goPrevious and goNext move
 * the cursor one row, build the next page and animate to it, and the pickedAfter and atLastDiary
 * flags let the first step show the row the cursor already rests on. shownDiary is compared on
 * each step so that showDate runs only when the day changes.
 */
package com.jaldetec.happydiary_free.calendar;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.paper.MediaPaper;
import com.jaldetec.happydiary_free.paper.PaperSwitcher;

public class CalendarPaperSwitcher extends PaperSwitcher {

	/**
	 * True when loadDiary left the cursor on a row that is not displayed, the first one below the
	 * requested name, so the next goPrevious shows that row without moving.
	 */
	private boolean pickedAfter = false;
	/**
	 * True when the cursor rests on the last row without showing it, after loadDiary(null) or when
	 * every row is above the requested name; goNext then shows that row without moving.
	 */
	private boolean atLastDiary = false;
	/**
	 * The name last passed to loadDiary, returned by getDiaryName while no paper is shown.
	 */
	String currentDiary = null;
	/**
	 * Name of the diary on screen; goPrevious and goNext cut its last two characters to tell
	 * whether the day changed.
	 */
	String shownDiary = null;
	protected boolean titleHidden = false;
	/**
	 * Drawable for every paper built from now on; -1 means none was chosen, so papers keep their
	 * own background.
	 */
	private int backgroundRes = -1;

	public CalendarPaperSwitcher(Context context) {
		this(context, null);
	}

	public CalendarPaperSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 加载一篇日记
	 */
	@Override
	public final void loadDiary(String date, int position) {
		boolean isDiaryLoaded = false;
		this.currentDiary = date;
		this.shownDiary = date;
		this.pickedAfter = false;
		this.atLastDiary = false;
		if (date == null) { // 表示显示最新的日记
			if (cursor != null) {
				cursor.close();
			}
			// The cursor sits on the last row, but nothing from it is shown: isDiaryLoaded stays
			// false so the empty layout appears, and goNext can later show that row.
			cursor = DiaryUtils.getDiaryDatabase(context).queryAllDiaries();
			cursor.moveToLast();
			this.atLastDiary = true;
			isDiaryLoaded = false; // 将无日记的背景显示出显
		} else {
			// Names are compared as numbers; parseInt throws NumberFormatException for a name that
			// is not a decimal int.
			long wantedName = Integer.parseInt(date);

			// The old cursor is closed before the new query so only one stays open.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			cursor = DiaryUtils.getDiaryDatabase(context).queryAllDiaries();
			// move the cursor to the diary itself or to the first older one
			boolean positioned = false;
			if (this.cursor != null && this.cursor.moveToFirst()) {
				do {
					String name = this.cursor.getString(this.cursor
							.getColumnIndex("DiaryName"));
					long rowName = Integer.parseInt(name);
					// Exact match: this row becomes the page.
					if (wantedName == rowName) {
						isDiaryLoaded = true;
						positioned = true;
						break;
					}
					// The cursor stays on the first row numbered below the request while the empty
					// layout is shown; e.g. request 123050702 over rows 123050901, 123050501 stops
					// on 123050501.
					if (wantedName > rowName) {
						this.pickedAfter = true;
						positioned = true;
						break;
					}
				} while (this.cursor.moveToNext());
			}
			// Every row is above the requested name, or the scan found no row: fall back to the
			// last row.
			if (!positioned) {
				this.cursor.moveToLast();
				this.atLastDiary = true;
			}
		}

		// Arrows are set from the final cursor position and flags before the page is rebuilt.
		this.updateNavButtons();
		this.clearCurrentView();
		// The switcher's children are LinearLayouts; the current one is emptied so only the new
		// page sits in it.
		LinearLayout ll = (LinearLayout) this.switcher.getCurrentView();
		ll.removeAllViews();
		if (isDiaryLoaded) {
			this.mediaPaper = new MediaPaper(this.context);
			// backgroundRes stays -1 until applyBackground runs, so papers built before that keep
			// their own background.
			if (this.backgroundRes > 0) {
				this.mediaPaper.setBackground(this.backgroundRes);
			}
			this.mediaPaper.disableClicks();
			this.mediaPaper.setId(viewId);
			this.mediaPaper.setListener(this);
			// The paper loads the requested name itself, not the cursor row, with the caller's
			// position argument.
			this.mediaPaper.load(this.context, date, position);
			if (this.titleHidden) {
				this.mediaPaper.hideDateBar();
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll.addView(this.mediaPaper, params);
		} else {
			// mediaPaper is cleared so getDiaryName falls back to currentDiary and the listener
			// setup and release skip it.
			this.mediaPaper = null;
			View bg = LayoutInflater.from(this.context).inflate(
					R.layout.empty_diary, null);

			ll.addView(bg, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}

		// Player listeners are attached only to a real paper; the empty layout takes none.
		if (this.recordPlayerListener != null && this.mediaPaper != null) {
			this.mediaPaper.setRecordPlayerListener(this.recordPlayerListener);
		}
		if (this.videoPlayerListener != null && this.mediaPaper != null) {
			this.mediaPaper.setVideoPlayerListener(this.videoPlayerListener);
		}
	}

	public final void hideTitleBar() {
		View titleBar;
		if ((titleBar = this.findViewById(R.id.title_bar)) != null) {
			// titleHidden makes pages built later hide their date bar too.
			titleBar.setVisibility(View.GONE);
		}

		this.titleHidden = true;
	}

	@Override
	public final void goPrevious() {
		// pickedAfter lets the first step show the undisplayed row under the cursor; otherwise the
		// cursor advances one row, and if it is already on the last row the else branch runs.
		if (this.pickedAfter || this.cursor.moveToNext()) {
			this.atLastDiary = false;
			this.pickedAfter = false;
			// Flags are cleared first so updateNavButtons shows the arrows for the new plain
			// position.
			this.updateNavButtons();
			if (this.switcher != null) {
				this.switcher.setInAnimation(this.context,
						R.anim.push_right_in);
				this.switcher
						.setOutAnimation(this.context, R.anim.push_left_out);
				this.clearCurrentView();
				// The new page goes into the hidden child, which showNext then brings in.
				LinearLayout nextView = (LinearLayout) this.switcher.getNextView();
				nextView.removeAllViews();
				String date = this.cursor.getString(this.cursor
						.getColumnIndex("DiaryName"));
				String dayKey = null;
				// Names longer than 8 characters drop a 2-character suffix to give the day key,
				// e.g. 123050701 gives 1230507; shorter names are used whole.
				if (date.length() > 8) {
					dayKey = date.substring(0, date.length() - 2);
				} else {
					dayKey = date;
				}
				this.mediaPaper = new MediaPaper(this.context);
				if (this.backgroundRes > 0) {
					this.mediaPaper.setBackground(this.backgroundRes);
				}

				this.mediaPaper.disableClicks();
				this.mediaPaper.setId(viewId);
				this.mediaPaper.setListener(this);
				this.mediaPaper.load(this.context, date, 2);
				if (this.titleHidden) {
					this.mediaPaper.hideDateBar();
				}
				// Computed while the cursor is still on this row; a null label hides the header
				// below.
				String label = this.buildPositionLabel(dayKey, date);
				String shownDay = this.shownDiary;
				shownDay = shownDay.substring(0, date.length() - 2);
				// showDate runs only when the new page lies on another day than the page it
				// replaces.
				if (!shownDay.equals(dayKey)) {
					this.showDate(dayKey);
				}

				// The title comes from the cursor row and goes to the editText if one is attached.
				String title = this.cursor.getString(this.cursor
						.getColumnIndex("DiaryTitle"));
				if (this.editText != null) {
					this.editText.formatText(title);
				}

				if (this.headerView != null) {
					if (label != null) {
						this.headerView.setVisibility(View.VISIBLE);
						this.headerView.setText(label);
					} else {
						this.headerView.setVisibility(View.INVISIBLE);
					}
				}

				if (this.recordPlayerListener != null) {
					this.mediaPaper.setRecordPlayerListener(this.recordPlayerListener);
				}

				if (this.videoPlayerListener != null) {
					this.mediaPaper.setVideoPlayerListener(this.videoPlayerListener);
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				nextView.addView(this.mediaPaper, params);
				this.switcher.showNext();
				// Recorded after the switch so the next step compares days against this page.
				this.shownDiary = date;
			}
		} else {
			// moveToNext failed and left the cursor past the end; moving back to the last row
			// keeps later reads and isLast valid.
			this.cursor.moveToLast();
		}
	}

	@Override
	public final void goNext() {
		// Mirror of goPrevious: atLastDiary shows the last row in place, otherwise the cursor
		// steps back one row.
		if (this.atLastDiary || (this.cursor.moveToPrevious())) {
			this.atLastDiary = false;
			this.pickedAfter = false;
			this.updateNavButtons();
			if (this.switcher != null) {
				this.switcher
						.setInAnimation(this.context, R.anim.push_left_in);
				this.switcher.setOutAnimation(this.context,
						R.anim.push_right_out);
				this.clearCurrentView();
				LinearLayout nextView = (LinearLayout) this.switcher.getNextView();
				nextView.removeAllViews();
				String date = this.cursor.getString(this.cursor
						.getColumnIndex("DiaryName"));
				// The last two characters are always cut here, e.g. 123050701 gives the day key
				// 1230507.
				String dayKey = date.substring(0, date.length() - 2);
				this.mediaPaper = new MediaPaper(this.context);
				if (this.backgroundRes > 0) {
					this.mediaPaper.setBackground(this.backgroundRes);
				}

				this.mediaPaper.disableClicks();
				this.mediaPaper.setId(viewId);
				this.mediaPaper.setListener(this);
				this.mediaPaper.load(this.context, date, 2);

				String label = this.buildPositionLabel(dayKey, date);
				String shownDay = this.shownDiary;
				// Null after loadDiary(null), when no day is shown yet.
				shownDay = shownDay == null ? null : shownDay.substring(0, date.length() - 2);
				if (!dayKey.equals(shownDay)) {
					this.showDate(dayKey);
				}

				String title = this.cursor.getString(this.cursor
						.getColumnIndex("DiaryTitle"));
				if (this.editText != null) {
					this.editText.formatText(title);
				}

				if (this.headerView != null) {
					if (label != null) {
						this.headerView.setVisibility(View.VISIBLE);
						this.headerView.setText(label);
					} else {
						this.headerView.setVisibility(View.INVISIBLE);
					}
				}

				if (this.recordPlayerListener != null) {
					this.mediaPaper.setRecordPlayerListener(this.recordPlayerListener);
				}

				if (this.videoPlayerListener != null) {
					this.mediaPaper.setVideoPlayerListener(this.videoPlayerListener);
				}

				if (this.titleHidden) {
					this.mediaPaper.hideDateBar();
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				nextView.addView(this.mediaPaper, params);
				// showPrevious runs with the push-left-in and push-right-out animations set above.
				this.switcher.showPrevious();
				this.shownDiary = date;
			}
		} else {
			// moveToPrevious failed and left the cursor before the first row; moveToFirst puts it
			// back on a readable row.
			this.cursor.moveToFirst();
		}
	}

	// builds the "n/total" label of a diary among the diaries of its day
	private String buildPositionLabel(String date, String diaryName) {
		String label = null;
		String name;

		if ((DiaryUtils.getDiaryDatabase(this.context)) != null) {
			Cursor cu = DiaryUtils.getDiaryDatabase(this.context).findDiariesByPrefix(date);
			if (cu != null && cu.getCount() > 0) {
				name = cu.getString(cu.getColumnIndex("DiaryName"));

				// Walks the day's rows from where the cursor starts until the one named diaryName,
				// since the label needs that row's position.
				while (!name.equals(diaryName)) {
					cu.moveToNext();
					name = cu.getString(cu.getColumnIndex("DiaryName"));
				}

				// Numbering counts from the end: with 3 rows, position 0 gives "3/3" and position
				// 2 gives "1/3".
				label = cu.getCount() - cu.getPosition() + "/" + cu.getCount();
			}
			// Closed on every path, including an empty result.
			if (cu != null) {
				cu.close();
			}
		}
		return label;
	}

	/**
	 * Hides the left arrow when the cursor is on the last row and the right arrow when it is on
	 * the first, since goPrevious moves the cursor forward and goNext moves it back.
	 */
	private void updateNavButtons() {
		if (this.leftArrow != null) {
			if (this.cursor.isLast()) {
				this.leftArrow.setVisibility(View.INVISIBLE);
			} else {
				this.leftArrow.setVisibility(View.VISIBLE);
			}
		}

		if (this.rightArrow != null) {
			if (this.cursor.isFirst()) {
				this.rightArrow.setVisibility(View.INVISIBLE);
			} else {
				this.rightArrow.setVisibility(View.VISIBLE);
			}
		}

		// The flags mark a row the cursor rests on but has not shown, so that direction still has
		// a page even at an end.
		if (this.atLastDiary) {
			this.rightArrow.setVisibility(View.VISIBLE);
		} else if (this.pickedAfter) {
			this.leftArrow.setVisibility(View.VISIBLE);
		}

		// With no rows at all both arrows are hidden, overriding the checks above.
		if (this.cursor == null || this.cursor.getCount() == 0) {
			this.leftArrow.setVisibility(View.INVISIBLE);
			this.rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final String getDiaryName() {
		// A shown paper reports its own date; otherwise the name given to loadDiary comes back,
		// which may be null or a name with no row.
		return this.mediaPaper == null ? this.currentDiary : this.mediaPaper
				.getPaperDate();
	}

	// Drops the picked name once it is handed to the editor; the paper is reloaded on return.
	public final void clearPickedDiary() {
		this.currentDiary = null;
	}

	@Override
	public final void release() {
		// Call when the view is done; later navigation would read the closed cursor.
		if (this.mediaPaper != null) {
			this.mediaPaper.release();
		}

		if (this.cursor != null) {
			this.cursor.close();
		}
	}

	public final void applyBackground() {
		// Stored so loadDiary, goPrevious and goNext give later papers the same background; the
		// current paper gets it at once.
		this.backgroundRes = R.drawable.preview_bg;
		if (this.mediaPaper != null && this.backgroundRes > 0) {
			this.mediaPaper.setBackground(this.backgroundRes);
		}

	}
}
