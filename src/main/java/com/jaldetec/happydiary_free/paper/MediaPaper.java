/*
 * Shows one diary page for a date as a FrameLayout, and lets the user edit it or browse it. load
 * inflates the layout, wires the toolbar, drag layer and emotion grid to a PaperContentManager
 * that holds the page items, and either posts a LoadPaperTask or creates the media directory.
 * switchEditMode moves between edit and browse mode, and leaving edit mode posts a SaveAndExitTask
 * on the view's Handler. Media is added through dialogs and activities started for result with
 * request codes 10, 11, 20 and 40. The host activity must forward those results to
 * onActivityResult. setListener must be called before load, because load calls switchEditMode,
 * which calls listener.updateEditBar.
 */
package com.jaldetec.happydiary_free.paper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.ImageBrowse;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.paper.media.PlaybackListener;
import com.jaldetec.happydiary_free.paper.media.SeekTouchCallback;
import com.jaldetec.happydiary_free.paper.media.VideoPlayerView;
import com.jaldetec.happydiary_free.paper.io.FileExplorer;
import com.jaldetec.happydiary_free.paper.io.PaperFileStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

/**
 * Most methods use controller and the view fields, which are only assigned in load, so nothing but
 * the constructors and the simple setters may run before load.
 */
public class MediaPaper extends FrameLayout implements android.view.View.OnClickListener {

	public final int pageLimit = 50;

	/**
	 * Cleared by disableClicks; while false, openMedia ignores taps on media items.
	 */
	private boolean clickable = true;

	private GridView emotionGrid;

	static int defaultIndex = -1;

	// full path to the media files dir
	String mediaDir = null;
	/**
	 * Date key given to load; updateDate replaces it with the new name returned by
	 * DiaryUtils.nextDiaryName.
	 */
	String paperDate = null;
	/**
	 * Output path chosen by captureImage; onActivityResult falls back to it for request 20 when
	 * the result carries no URI, and uses it as the file for request 40.
	 */
	private String photoPath = null;

	// mode:1, a new paper, opened in edit mode
	// mode:2, a saved paper, opened for browsing
	private int mode = 2;

	/**
	 * 1 image, 2 video, 3 audio; set before showMediaChooser, which picks the library label from
	 * it, and read again by the request-20 branch to tell a photo from a recorded video.
	 */
	int mediaType = 1;

	/**
	 * Built in load; owns the page items, their views and media playback.
	 */
	PaperContentManager controller;

	private MyScrollView scrollView;

	public boolean saveEnabled = true;

	public PaperFileStore fileStore = null;

	/**
	 * True only inside load, so the switchEditMode(false) call made while loading neither shows a
	 * progress dialog nor posts a save.
	 */
	private boolean loading = false;

	boolean dirty = false;

	/**
	 * switchEditMode calls updateEditBar on every call, so this must be set before load.
	 */
	public EditBarListener listener;

	/**
	 * Insertion position passed to addItem and addItemView; the toolbar buttons and clearSelection
	 * reset it to -1 before new media is chosen.
	 */
	int selectedIndex = -1;

	/**
	 * Created with the view, so posted tasks run on the thread that built this view.
	 */
	private Handler handler = new Handler();

	/** day edit bar control interface */
	private ImageView imageButton, videoButton, recordButton;

	private ImageView emotionButton;

	private ImageView returnButton;

	/**
	 * Static, so each load replaces them and they refer to the most recently loaded paper.
	 */
	static View.OnLongClickListener longClickListener;
	static View.OnClickListener clickListener;

	/******** Page layout items *********/
	private LinearLayout paperView;
	MyEditText titleEdit;
	private LinearLayout saveBar;

	/**
	 * focusOtherView gives this view the focus, which pulls focus away from the text fields.
	 */
	private ImageView otherFocus;

	private DeleteZone deleteZone;
	DragLayer dragLayer;

	/******** Date bar layout items *****/
	LinearLayout dateLinear;
	TextView dayText;
	TextView monthYearText;
	TextView weekText;
	/**
	 * Indexed by Date.getMonth (0 to 11) and Date.getDay (0 to 6), so the resource arrays need at
	 * least 12 and 7 entries.
	 */
	String[] monthNames = null;
	String[] weekNames = null;

	// if the edit mode or reading mode
	boolean editMode = true;

	/**
	 * Replaced by the argument of load; it is cast to Activity to start activities for result, so
	 * it must be an Activity.
	 */
	Context context;

	public MediaPaper(Context context) {
		this(context, null);
	}

	public MediaPaper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only the month and weekday names are read here; no views exist until load inflates the
	 * layout.
	 */
	public MediaPaper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		// Initialise date text view.
		monthNames = context.getResources().getStringArray(R.array.month_name);
		weekNames = context.getResources().getStringArray(R.array.week_name);

	}

	public final void setListener(EditBarListener listener) {
		this.listener = listener;
	}

	public final void setPaperSaveEnabled(boolean enable) {
		saveEnabled = enable;
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * In edit mode the save is posted rather than run, so it happens after the current event
	 * finishes.
	 */
	public final void refresh() {
		controller.recycleImages();
		if (editMode) {
			Runnable saveRunnable = new SaveAndExitTask(this);
			handler.post(saveRunnable);
		}
	}

	public final String getMediaDir() {
		return mediaDir;
	}

	public final void load(Context context, String date, int mode) {
		// Cleared again at the end of load; switchEditMode reads it to skip the save-on-exit step.
		loading = true;
		this.context = context;
		this.mode = mode;
		paperDate = date;

		// Example: for date key "X" this gives "<diary dir>X~mp/"; the code below strips the
		// slash, finds that the part after the last "~" is already "~mp", and appends the
		// separator again, so the result is unchanged.
		String dir = DiaryUtils.currentDiaryDir + date + "~mp/";
		if (dir != null) {
			String normalized;
			if (dir == null) {
				normalized = null;
			} else {
				// make the dir name end with "~mp" followed by a separator
				if (dir.endsWith(File.separator)) {
					dir = dir.substring(0, dir.length() - 1);
				}
				// Any path whose last "~" part is not "~mp" gets "~mp" appended, so mediaDir
				// always ends in "~mp" plus a separator.
				int lastIndexOf = dir.lastIndexOf("~");
				if (lastIndexOf >= 0) {
					if (!dir.substring(lastIndexOf, dir.length()).equals("~mp")) {
						dir = dir + "~mp";
					}
				} else {
					dir = dir + "~mp";
				}
				normalized = dir + File.separator;
			}
			mediaDir = normalized;
		} else {
			this.mode = 1;
		}

		LayoutInflater.from(this.context)
				.inflate(R.layout.mediapaper, this, true);

		// A setBackground call made before load only records the resource, because paper_content
		// does not exist until the layout is inflated; it is applied here.
		if (backgroundRes > 0) {
			setBackground(backgroundRes);
		}

		dragLayer = (DragLayer) findViewById(R.id.dragLayer);
		deleteZone = (DeleteZone) findViewById(R.id.delete_zone);
		otherFocus = (ImageView) findViewById(R.id.otherFocus);
		imageButton = (ImageView) findViewById(R.id.imageButton);
		videoButton = (ImageView) findViewById(R.id.videoButton);
		recordButton = (ImageView) findViewById(R.id.recordButton);
		emotionButton = (ImageView) findViewById(R.id.emotionButton);
		returnButton = (ImageView) findViewById(R.id.returnbtn);
		paperView = (LinearLayout) findViewById(R.id.paperView);
		saveBar = (LinearLayout) findViewById(R.id.save_bar);
		dateLinear = (LinearLayout) findViewById(R.id.paper_date_linear);
		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		emotionGrid = (GridView) findViewById(R.id.emotionGrid);

		titleEdit = (MyEditText) findViewById(R.id.diary_title);
		titleEdit.setHint(R.string.no_title);

		returnButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		emotionGrid.setAdapter(new PaperImageAdapter(this, this.context));

		// The controller, drag layer and delete zone reference each other, so all links are set
		// before any item is loaded or dragged.
		controller = new PaperContentManager(this, paperView, this.context);
		controller.setMediaPaper(this);
		deleteZone.setDragLayer(dragLayer);
		dragLayer.setListener(deleteZone);
		dragLayer.setPaper(this);
		dragLayer.setPageController(controller);
		controller.setScrollView(scrollView);

		longClickListener = new MediaLongClickListener(this);

		imageButton.setOnLongClickListener(longClickListener);
		videoButton.setOnLongClickListener(longClickListener);
		recordButton.setOnLongClickListener(longClickListener);

		clickListener = new DateClickListener(this);

		dateLinear.setOnClickListener(clickListener);

		emotionGrid.setOnItemClickListener(new GridItemClickListener(this));

		/******** browse mode: load the saved paper ****************/
		if (this.mode == 2) {
			// The load runs 700 ms later. Because editMode starts true, switchEditMode(false)
			// really toggles it: the save bar is hidden and, with loading set, no save is posted.
			if (controller != null) {
				Runnable loadRunnable = new LoadPaperTask(this);
				handler.postDelayed(loadRunnable, 700);
				switchEditMode(false);
			}
		}

		/**************** new paper: start in edit mode *********/
		if (this.mode == 1) {

			// Forced to false first so that switchEditMode(true) sees a change and makes the
			// controller editable and shows the save bar.
			editMode = false;
			switchEditMode(true);
			// First check if the media dir exists.
			File mediaDirFile = new File(mediaDir);
			// An existing directory for this date means media were already stored, so the page is
			// loaded; otherwise the diary dir and its .nomedia file are created and the progress
			// view is hidden, since nothing will be loaded.
			if (mediaDirFile.exists()) {
				// Fire a load paper task.
				Runnable loadRunnable = new LoadPaperTask(this);
				handler.post(loadRunnable);
			} else {
				PaperUtils.makeDirs(DiaryUtils.currentDiaryDir);
				PaperUtils.createNoMediaFile(DiaryUtils.currentDiaryDir
						+ ".nomedia");
				// May change mediaDir, so fileStore below is created only after this.
				mediaDir = PaperUtils.resolveMediaDir(this.context, mediaDir);

				View pView = findViewById(R.id.pgr);
				if (pView != null) {
					pView.setVisibility(GONE);
				}
			}
		}

		// Later saves write into this directory; updateDate repoints it when the date changes.
		fileStore = new PaperFileStore(this.context, mediaDir);

		/**************** Show the date of the paper *******************/
		if (paperDate != null) {
			// Setup text views.
			monthYearText = (TextView) findViewById(R.id.paper_mon_year);
			dayText = (TextView) findViewById(R.id.paper_day);
			weekText = (TextView) findViewById(R.id.paper_week);

			PaperUtils.prepareDir(mediaDir);

			// Initialise components with date.
			Date paperDate = DiaryUtils.parseDiaryDate(this.paperDate);
			// java.util.Date counts years from 1900, months from 0, and getDay gives the weekday
			// with 0 for Sunday, matching the name arrays.
			int year = paperDate.getYear() + 1900;
			int month = paperDate.getMonth();
			int day = paperDate.getDate();
			int week = paperDate.getDay();
			monthYearText.setText(new StringBuilder().append(monthNames[month])
					.append(' ').append(year).toString());
			dayText.setText(String.valueOf(day));
			weekText.setText(weekNames[week]);

			// Kept with a 0-based month for the DatePickerDialog in onCreateDialog and for
			// updateDate.
			this.year = paperDate.getYear() + 1900;
			this.month = paperDate.getMonth();
			this.day = paperDate.getDate();

		}

		loading = false;
	}

	public final void setTitleText(String text) {
		titleEdit.formatText(text);
	}

	int backgroundRes = -1;

	public final void setBackground(int res) {
		backgroundRes = res;
		if (res > 0) {
			View container = findViewById(R.id.paper_content);
			if (container != null) {
				container.setBackgroundResource(res);
			}
		}
	}

	/**
	 * Media are stopped on every call. The editable state, save bar and save-on-exit change only
	 * when the mode really changes, but the edit bar and date bar are updated on every call.
	 */
	private void switchEditMode(boolean edit) {
		findViewById(R.id.editmodebtn);
		controller.stopMedia();
		if (editMode != edit) {
			editMode = edit;
			controller.setEditable(editMode);
			if (editMode) {
				saveBar.setVisibility(VISIBLE);
			} else {
				saveBar.setVisibility(GONE);
				hideEmotionGrid();
				if (!loading) {
					// Only one progress dialog exists at a time; dismissProgress clears the field
					// so the next step can show a new one.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								context,
								"",
								context.getText(R.string.save), true, false);
					}
				}
				if (!loading) {
					Runnable saveRunnable = new SaveAndExitTask(this);
					// The 100 ms delay lets the progress dialog show before the save runs.
					handler.postDelayed(saveRunnable, 100);
				}
			}
		}

		listener.updateEditBar();
		if (!editMode) {
			// Leaving edit mode hides the soft keyboard, which may still belong to a text field.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (editMode) {
			this.dateLinear.setBackgroundResource(R.drawable.datebg);
		} else {
			this.dateLinear.setBackgroundResource(R.drawable.datebg);
			// In browse mode the date bar ends with no background, because this call removes the
			// one set just above.
			this.dateLinear.setBackgroundResource(0);
		}

	}

	// Moves the paper, its media dir and its records to the date picked in
	// the date dialog.
	static void updateDate(MediaPaper paper) {
		// The deprecated Date constructor takes the year minus 1900, e.g. 2012 gives 112; years up
		// to 1900 become 0.
		int yearOffset = 0;
		if (paper.year > 1900) {
			yearOffset = paper.year - 1900;
		}
		// The month is stored 0-based, so 1 is added for the date key.
		String dateText = DiaryUtils.formatDateKey(paper.day, paper.month + 1,
				paper.year);
		// A null result leaves the paper, its records and its directory untouched.
		String newDate = DiaryUtils.nextDiaryName(paper.context, dateText);
		if (newDate != null) {
			// The date is rebuilt only to get the weekday for the date bar.
			Date date = new Date(yearOffset, paper.month, paper.day);
			int month = date.getMonth();
			int day = date.getDate();
			int week = date.getDay();
			paper.monthYearText.setText(paper.monthNames[month] + " "
					+ paper.year);
			paper.dayText.setText(String.valueOf(day));
			paper.weekText.setText(paper.weekNames[week]);
			// The stored record is renamed before paperDate changes, since the old name identifies
			// it.
			if (DiaryUtils.getDiaryDatabase(paper.context) != null) {
				DiaryUtils.getDiaryDatabase(paper.context).renameDiary(
						paper.paperDate, newDate);
			}
			paper.paperDate = newDate;
			DiaryUtils.setCurrentDiaryName(paper.paperDate);
			String newDir = DiaryUtils.currentDiaryDir + newDate + "~mp/";
			File oldDirFile = new File(paper.mediaDir);
			String oldDir = paper.mediaDir;
			paper.mediaDir = newDir;
			// Item paths are rewritten from the old directory prefix to the new one before the
			// directory itself is moved.
			paper.controller.replacePathPrefix(oldDir, newDir);
			// A directory already at the target path is deleted first, so the rename moves the old
			// directory into a free path.
			if (new File(paper.mediaDir).exists()) {
				PaperUtils.deleteDir(paper.mediaDir);
			}
			oldDirFile.renameTo(new File(paper.mediaDir));
			paper.fileStore.setDir(paper.mediaDir);
		}
	}

	public final boolean editMode() {
		return editMode;
	}

	public final void toggleEditMode() {
		switchEditMode(!editMode);
	}

	AlertDialog.Builder dialogBuilder = null;

	/**
	 * While dialogBuilder is set, later calls show nothing; onActivityResult clears it, so one
	 * chooser can be open at a time. A resId of 0 leaves out the negative button.
	 */
	private void showMediaChooser(int resId) {
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(context).setTitle(
					R.string.select_file);
			int libResId = R.string.photolib;
			// The positive button is labelled photo, video or audio library from mediaType; any
			// other value counts as audio.
			if (mediaType == 1) {
				libResId = R.string.photolib;
			} else if (mediaType == 2) {
				libResId = R.string.videolib;
			} else {
				libResId = R.string.audiolib;
			}
			dialogBuilder.setPositiveButton(libResId, new LibraryPickListener(
					this));
			if (resId != 0) {
				dialogBuilder.setNegativeButton(resId, new NegativePickListener(
						this, resId));
			}
			dialogBuilder.setCancelable(true)
					.setOnCancelListener(cancelListener).show();
		}
	}

	// Writes the title and the page items to the paper file.
	static boolean savePaper(MediaPaper paper) {
		// Title text and the controller's item list are written together through fileStore; the
		// result is always false, whatever the store did.
		LinkedList items = paper.controller.getItems();
		String title = paper.titleEdit.getEditableText().toString();
		paper.fileStore.save(title, items);
		return false;
	}

	protected DialogInterface.OnCancelListener cancelListener = new CancelDialogListener(
			this);

	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cleared first, so a new chooser can open even when the result is cancelled.
		dialogBuilder = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		// Result codes other than OK and CANCELED do not add media; they only merge text around
		// selectedIndex.
		if (resultCode != Activity.RESULT_OK) {
			controller.mergeTextAt(selectedIndex);
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			// Resolve the returned content URI to a file path.
			Uri uri = data.getData();
			// Request 11: the content URI is turned into a file path through the DATA column of a
			// managed query. With no path the user gets an error message instead.
			String filename = null;
			if (uri != null) {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = ((Activity) context).managedQuery(uri,
						projection, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filename = cursor.getString(column_index);
					if (filename != null) {
						// Now we have the path, let's fire a load task.
						controller.setLocked(false);
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(context, "",
									context.getText(R.string.load_file), true,
									false);
						}
						// Loading is handed to a SeekTouchHandler 500 ms later, after the progress
						// dialog has shown.
						Runnable task = new SeekTouchHandler(this, filename);
						handler.postDelayed(task, 500);
					}
				}
			}
			if (filename == null) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.local_img_error), context);
			}
		} else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			// Only video and audio are copied into the media dir. saveMedia gets the original
			// path, and item.content is switched to the copy afterwards.
			int type = data.getIntExtra("files format", 0);
			String filePath = data.getStringExtra("path");
			if (type == 1 && filePath != null) {
				// Images are shown from their chosen path right away; only videos and audio are
				// copied.
				controller.setLocked(false);
				PaperItem item = controller.addItem("imageview", filePath,
						-1, -1, -1, selectedIndex);
				controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
						selectedIndex);
			} else if (type == 2 && filePath != null) {
				PaperItem item = controller.addItem("videoview", filePath, -1,
						-1, -1, selectedIndex);
				String targetPath = controller.buildMediaPath(item.content,
						item.type);
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(context, "",
							context.getText(R.string.load_file), true, false);
				}
				controller.saveMedia(item.content, targetPath, item.id);
				item.content = targetPath;
				controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
						selectedIndex);
			} else if (type == 3 && filePath != null) {
				PaperItem item = controller.addItem("recordview", filePath, -1,
						-1, -1, selectedIndex);
				String targetPath = controller.buildMediaPath(item.content,
						item.type);
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(context, "",
							context.getText(R.string.load_file), true, false);
				}
				controller.saveMedia(item.content, targetPath, item.id);
				item.content = targetPath;
				controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
						selectedIndex);
			}
		} else if (requestCode == 20) {
			// Request 20 is shared by captureImage and captureVideo; mediaType tells the two
			// apart.
			if (mediaType == 1 && resultCode != Activity.RESULT_CANCELED) {
				// The user has successfully captured an image.
				controller.stopMedia();
				// photoPath is the fallback; a URI in the result, when present, replaces it with
				// the path MediaStore reports.
				String pathname = photoPath;
				if (data != null) {
					Uri uri = data.getData();

					if (uri != null) {
						// Not a managed query: the activity would requery a managed cursor
						// that is closed below when it comes back.
						Cursor cursor = context.getContentResolver().query(uri,
								null, null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();

							pathname = cursor.getString(column_index);

							DiaryUtils
									.logDebug("wmtest*****get from uri photo path******"
											+ pathname);
							cursor.close();
						}
					}
				}
				if (pathname != null) {
					// Camera images are added with the controller locked, unlike the file explorer
					// image branch, which unlocks it.
					controller.setLocked(true);

					PaperItem item = controller.addItem("imageview", pathname,
							-1, -1, -1, selectedIndex);
					controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
							selectedIndex);
				}
			} else if (mediaType == 2
					&& resultCode != Activity.RESULT_CANCELED) {
				// A video recorded by the camera.
				Uri videoUri = data == null ? null : data.getData();

				// moveToFirst runs before the count check; with an empty cursor it just returns
				// false, and the count check then skips the item.
				Cursor cursor = videoUri == null ? null : ((Activity) context).managedQuery(videoUri,
						null, null, null, null);

				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						int columnIndex = cursor
								.getColumnIndex(android.provider.MediaStore.Video.Media.DATA);
						String videoPath = cursor.getString(columnIndex);

						PaperItem item = controller.addItem("videoview",
								videoPath, -1, -1, -1, selectedIndex);

						String targetPath = controller.buildMediaPath(
								item.content, item.type);
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(context, "",
									context.getText(R.string.load_file), true,
									false);
						}
						// Unlike the explorer branch, the recorded video is saved with the extra
						// true flag; item.content then points at the copy inside the media dir.
						controller.saveMedia(item.content, targetPath,
								item.id, true);
						item.content = targetPath;
						controller.addItemView(item,
								PaperUtils.ADD_MODE_DEFAULT, selectedIndex);
					}
				}
			}
		} else if (requestCode == 40) {
			// Request 40 adds photoPath as an audio item; a null path or a cancel adds nothing.
			if (photoPath != null && resultCode != Activity.RESULT_CANCELED) {
				PaperItem item = controller.addItem("recordview", photoPath,
						-1, -1, -1, selectedIndex);
				controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
						selectedIndex);
			}
		}

	}

	/**
	 * Results come back as request 10 and carry the chosen "path" and "files format" extras.
	 */
	protected final void openFileExplorer(int type) {
		Intent intent = new Intent();
		intent.setClass(context, FileExplorer.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", DiaryUtils.externalRoot);
		bundle.putInt("files format", type);

		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 10);
	}

	protected final void captureImage() {
		// Example: a capture at 12345 ms gives "<mediaDir>images/12345.jpg".
		String path = mediaDir + "images" + File.separator;
		long cur = System.currentTimeMillis();
		String output_file = path + Long.toString(cur) + ".jpg";
		photoPath = output_file;
		// Every column is filled with the output path, and the inserted row's URI becomes
		// EXTRA_OUTPUT, so the camera writes to that row.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, output_file);
		values.put(MediaStore.Images.ImageColumns.DATA, output_file);
		values.put(MediaStore.Images.ImageColumns.PICASA_ID, output_file);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, output_file);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, output_file);
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				output_file);
		Uri uri = this.context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		((Activity) context).startActivityForResult(intent, 20);
	}

	protected final void captureVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// EXTRA_VIDEO_QUALITY 1 asks the camera for high quality. The result uses request 20, like
		// photos.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		((Activity) context).startActivityForResult(intent, 20);
	}

	protected final void recordAudio() {
		String path = mediaDir + "audio" + File.separator;
		// The item starts with the audio directory as its content; ADD_MODE_AUDIO tells
		// addItemView that this is a new recording.
		PaperItem item = controller.addItem("recordview", path, -1, -1, -1,
				selectedIndex);
		controller.addItemView(item, PaperUtils.ADD_MODE_AUDIO, selectedIndex);
	}

	private ProgressDialog progressDialog = null;

	/**
	 * Synchronized and idempotent: a second call finds the field null and does nothing.
	 */
	final synchronized void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Adds the scroll view's top to its parent's top, giving a position one level further out;
	 * e.g. a parent top of 40 and a scroll top of 60 give 100.
	 */
	final int getScrollTop() {
		int scrollTop = scrollView.getTop();
		View parent = (View) scrollView.getParent();
		int y = parent.getTop();
		return y + scrollTop;
	}

	final int getScrollBottom() {
		return scrollView.getBottom();
	}

	final View getTitleView() {
		return titleEdit;
	}

	final void focusOtherView() {
		otherFocus.setFocusableInTouchMode(true);
		otherFocus.setFocusable(true);
		otherFocus.requestFocus();
	}

	int year;
	int month;
	int day;

	public final String getPaperDate() {
		return paperDate;
	}

	/**
	 * The parse result is discarded; the dialog starts from the year, month and day fields kept by
	 * load and updated when a date is set.
	 */
	protected final Dialog onCreateDialog() {
		DiaryUtils.parseDiaryDate(paperDate);
		return new DatePickerDialog(context, dateSetListener, year, month, day);
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(
			this);

	@Override
	public void onClick(View v) {
		// Pressing any media button first clears an image selection.
		if (controller.hasSelectedImage()
				&& (v.getId() == R.id.imageButton
						|| v.getId() == R.id.videoButton || v.getId() == R.id.recordButton)) {
			controller.clearImageSelection();
		}
		switch (v.getId()) {
		case R.id.returnbtn:
			onBackPressed();
			break;
		case R.id.videoButton:
			hideEmotionGrid();
			selectedIndex = -1;
			// A page holds at most 20 media items; at the limit only a message is shown.
			if (controller.getMediaCount() >= 20) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.reach_max), context);
				break;
			}
			// Check the sdcard before adding media.
			int status = DiaryUtils.checkDiskSpace();
			// checkDiskSpace returns 0 when storage is usable, a positive value when full, a
			// negative one when not mounted.
			if (status == 0) {
				if (videoEnabled) {
					controller.stopMedia();
					mediaType = 2;
					showMediaChooser(R.string.fromcam);
				}
			} else if (status > 0) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.sdcard_full), context);
			} else if (status < 0) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.sdcard_mount), context);
			}
			break;
		case R.id.imageButton:
			hideEmotionGrid();
			selectedIndex = -1;
			if (controller.getMediaCount() >= 20) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.reach_max), context);
				break;
			}
			status = DiaryUtils.checkDiskSpace();
			if (status == 0) {
				mediaType = 1;
				showMediaChooser(R.string.fromcam);
			} else if (status > 0) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.sdcard_full), context);
			} else if (status < 0) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.sdcard_mount), context);
			}
			break;
		case R.id.recordButton:
			hideEmotionGrid();
			selectedIndex = -1;
			if (controller.getMediaCount() >= 20) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.reach_max), context);
				break;
			}
			status = DiaryUtils.checkDiskSpace();
			if (status == 0) {
				if (recordEnabled) {
					mediaType = 3;
					showMediaChooser(R.string.frommic);
				}
			} else if (status > 0) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.sdcard_full), context);
			} else if (status < 0) {
				DiaryUtils.showMessageDialog(
						context.getString(R.string.sdcard_mount), context);
			}
			break;
		case R.id.emotionButton:
			View focusView = findFocus();
			// The grid opens only while a MyEditText has focus, after the keyboard is hidden;
			// otherwise the tap does nothing.
			if (emotionGrid.getVisibility() == View.GONE) {
				if (focusView instanceof MyEditText) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					emotionGrid.setVisibility(View.VISIBLE);
				}
			} else {
				hideEmotionGrid();
			}
			break;
		}
	}

	final void hideEmotionGrid() {
		emotionGrid.setVisibility(View.GONE);
	}

	/*
	 * Opens a tapped media item: players in an external viewer, images in the
	 * image browser.
	 */
	public final void openMedia(View target) {
		// Videos open in an outside viewer only in browse mode; in edit mode tapping a video does
		// nothing. Images open in ImageBrowse in either mode.
		if (clickable) {

			PaperItem item = controller.getItemById(target.getId());
			String path = null;
			if (item != null) {
				path = item.content;
			}

			if (target instanceof VideoPlayerView && path != null) {
				if (!editMode) {
					if (controller != null) {
						controller.stopMedia();
					}
					File temp = new File(path);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// The MIME type comes from the file, so the chooser lists only apps that
					// handle that type; with none, the exception is swallowed and nothing opens.
					String mimeType = PaperUtils.getMimeType(temp);
					intent.setDataAndType(Uri.fromFile(temp), mimeType);
					Intent chooser = Intent.createChooser(intent,
							temp.getName());
					try {
						context.startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// no app can open this file
					}
				}
			} else if (target instanceof ImageHold && path != null) {
				Intent intent = new Intent();
				intent.setClass(context, ImageBrowse.class);
				Bundle bundle = new Bundle();

				if (path != null) {
					bundle.putString("first image path", path);
				}

				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 50);
			}
		}
	}

	public final void setRecordPlayerListener(SeekTouchCallback listener) {
		controller.setRecordPlayerListener(listener);
	}

	public final void setVideoPlayerListener(PlaybackListener listener) {
		controller.setVideoPlayerListener(listener);
	}

	public final void onItemAction(PaperItem item) {
		// Only the item's type is read; editview and sketchpad insert a new empty item at
		// selectedIndex, and media types set mediaType and open the chooser.
		if (item.type.equals("editview")) {
			item = controller.addItem("editview", null, -1, -1, -1,
					selectedIndex);
			controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
					selectedIndex);
		} else if (item.type.equals("sketchpad")) {
			// For sketchpad, an image selection is cleared instead of a sketchpad being added.
			if (controller.hasSelectedImage()) {
				controller.clearImageSelection();
			} else {
				item = controller.addItem("sketchpad", null, -1, -1, -1,
						selectedIndex);
				controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT,
						selectedIndex);
			}
		} else if (item.type.equals("imageview")) {
			mediaType = 1;
			showMediaChooser(R.string.fromcam);
		} else if (item.type.equals("videoview")) {
			mediaType = 2;
			showMediaChooser(R.string.fromcam);
		} else if (item.type.equals("recordview")) {
			mediaType = 3;
			showMediaChooser(R.string.frommic);
		}
	}

	private boolean videoEnabled = true;

	private boolean recordEnabled = true;

	public final void saveVideoThumbnail(int mediaId) {
		if (videoEnabled) {
			PaperItem item = controller.getItemById(mediaId);
			if (videoEnabled) {
				Bitmap b = ThumbnailUtils.createVideoThumbnail(item.content,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (b != null) {
					// Example: "/a/video/7.mp4" becomes "/a/thumb/7" and then "/a/thumb/7.jpg";
					// every "video" in the path is replaced.
					String thumbPath = item.content.replace("video", "thumb");
					// Remove the extension.
					thumbPath = thumbPath.substring(0,
							thumbPath.lastIndexOf('.'));
					thumbPath += ".jpg";
					File fThumb = new File(thumbPath);
					FileOutputStream out = null;
					try {
						fThumb.createNewFile();
					} catch (IOException ex) {
					}
					try {
						out = new FileOutputStream(fThumb);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// JPEG quality 50 keeps the micro thumbnail small.
					b.compress(Bitmap.CompressFormat.JPEG, 50, out);
					try {
						out.flush();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					try {
						out.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					controller.showVideoThumbnail(mediaId);
				}
			}
			// The progress dialog shown when the video was copied is dismissed even when no
			// thumbnail could be made.
			dismissProgress();
		}
	}

	// save pending edits and free the page's views and media
	public final void release() {
		// Pending edits are posted as a save; then media are stopped, image memory is recycled,
		// media ids are cleared, the static id counter is reset and all item views are removed.
		dismissProgress();
		if (editMode()) {
			Runnable task = new SaveAndExitTask(this);
			handler.post(task);
		}
		if (!saveEnabled) {
			controller.clearImageSelection();
		}
		dragLayer.clearOffscreenFocus();
		if (controller != null) {
			controller.recycleImages();
			controller.stopMedia();
			controller.clearMediaIds();
		}
		// The counter is static, so it is reset for the next paper.
		PaperContentManager.resetIdCounter();
		paperView.removeAllViews();
	}

	public final void saveAll() {
		if (controller != null) {
			// Only asks the controller to reload its images; nothing is written to the paper file
			// here.
			controller.reloadImages();
		}
	}

	public final void clearSelection() {
		selectedIndex = -1;
	}

	// Hides the emotion grid or leaves edit mode. Return true if we consumed
	// the event.
	public final boolean onBackPressed() {
		if (emotionGrid.getVisibility() == View.VISIBLE) {
			hideEmotionGrid();
		} else if (editMode) {
			// Leaving edit mode this way also posts the save through switchEditMode.
			toggleEditMode();
		} else {
			return false;
		}
		return true;
	}

	public final void disableClicks() {
		clickable = false;
	}

	/**
	 * The date bar can no longer be tapped, so the date picker is no longer reachable from it.
	 */
	public final void hideDateBar() {
		findViewById(R.id.date_title_bar).setVisibility(GONE);
	}
}
