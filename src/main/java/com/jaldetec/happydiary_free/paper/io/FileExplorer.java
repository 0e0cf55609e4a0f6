/*
 * Activity that browses the device's folders, one directory at a time, in either a list or an icon
 * grid. navigateTo shows a progress dialog, sets currentDir and the shortened path label, then
 * starts ListFilesRunnable on a new thread. That runnable filters the folder through
 * MediaFileFilter and hands the result to updateHandler, which fills entries on the UI thread.
 * entries is the single list both adapters share. navDepth counts how many folders deep the user
 * has gone from the start path and gates going back up; it and viewMode are static, so their
 * values are shared by all instances.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryMediaReceiver;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileExplorer extends Activity {
	private final int maxItems = 50;

	/**
	 * Directory being shown; navigateTo assigns it before the lister thread starts, and that
	 * thread lists it.
	 */
	File currentDir = new File("");
	/**
	 * Folder the next button opens; ParentClickListener sets it to the folder just left.
	 */
	File selectedDir = new File("");
	/**
	 * Folders opened below the start path: OpenFolderClickListener raises it, navigateUp lowers
	 * it, and onCreate resets it. Back stays inside the explorer while it is above zero.
	 */
	static int navDepth = 0;
	/**
	 * 0 shows the list and any other value the icon grid; being static, a later explorer opens in
	 * the last mode chosen.
	 */
	static char viewMode = 1;
	String startPath;
	Dialog progressDialog = null;
	/**
	 * Selects MediaFileFilter's extension set: 1 images, 2 video, 3 audio, 4 backup; other values
	 * accept every visible file.
	 */
	public int fileFormat = 0;
	public FileFilter fileFilter = null;

	// For each item in the Grid we need positional data and represent this
	// using our FileEntry class
	List entries = new ArrayList();
	List directories = new ArrayList();
	List files = new ArrayList();
	ListViewAdapter listAdapter;
	IconViewAdapter iconAdapter;

	TextView pathText;
	TextView emptyText;

	private BroadcastReceiver mediaReceiver = new DiaryMediaReceiver(this);

	/**
	 * Written by the lister thread and read by updateHandler after message 1.
	 */
	File[] listedFiles;

	/**
	 * Returns FileInputStream.available() for the file, or 0 when the file is missing or cannot be
	 * opened or read. The stream is closed whenever it was opened.
	 */
	public static long getAvailableBytes(File file) {
		FileInputStream inputStream = null;
		long fileSize = 0;

		if (file.exists()) {
			try {
				inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}

			if (inputStream != null) {
				try {
					fileSize = inputStream.available();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					try {
						inputStream.close();
					} catch (IOException e3) {
						e3.printStackTrace();
					}
				}
			}
		}

		return fileSize;
	}

	/**
	 * Appends every element of inList to outList, casting each to FileEntry, so a non-FileEntry
	 * element throws ClassCastException.
	 */
	static void addAllEntries(List outList, List inList) {
		int inSize = inList.size();
		for (int i = 0; i < inSize; i++)
			outList.add((FileEntry) inList.get(i));
	}

	/**
	 * Shows exactly one of the two views and invalidates it, so its rows redraw from the current
	 * entries.
	 */
	void applyViewMode(char mode) {
		if (mode == 0) {
			getIconGridView().setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			getListView().invalidateViews();
		} else {
			getListView().setVisibility(View.GONE);
			getIconGridView().setVisibility(View.VISIBLE);
			getIconGridView().invalidateViews();
		}
	}

	public Handler updateHandler = new ExplorerUpdateHandler(this);

	/**
	 * Drops the first two segments of the split path: the empty one before the leading slash, and
	 * the first folder. With up to four segments the rest is joined as is, so "/mnt/sdcard/DCIM"
	 * gives "sdcard/DCIM". Longer paths keep only the last three segments, preceded by one "../"
	 * per extra segment. For example, "/mnt/sdcard/DCIM/Camera/Trip" splits into six, end is 3,
	 * and the label is "../DCIM/Camera/Trip".
	 */
	private void updatePathText(String toPath) {
		int start = 2;
		int end;

		String[] subPath = toPath.split("/");

		StringBuffer sb = new StringBuffer();
		if (subPath.length > 4) {
			end = subPath.length - 3;
			for (int j = start; j < end; j++)
				sb.append("../");

			int k = end;
			for (; k < subPath.length - 1; k++) {
				sb.append(subPath[k]);
				sb.append("/");
			}

			if (k < subPath.length) {
				sb.append(subPath[k]);
			}

			pathText.setText(sb);
		} else {
			int k = start;
			for (; k < subPath.length - 1; k++) {
				sb.append(subPath[k]);
				sb.append("/");
			}

			if (k < subPath.length)
				sb.append(subPath[k]);

			pathText.setText(sb);
		}
	}

	/**
	 * Returns 1 after moving to the parent of currentDir, and 0 when navDepth is already zero or
	 * there is no parent; navDepth is lowered before the parent check.
	 */
	final int navigateUp() {
		if (navDepth > 0) {
			String toPath;

			navDepth--;
			if (currentDir.getParent() != null) {
				toPath = currentDir.getParentFile().getPath();

				// Update the navigation path
				navigateTo(toPath);

				// Cleared, so the next button has no target until a caller sets one, as
				// ParentClickListener does.
				selectedDir = null;
				return 1;
			}
		}

		return 0;
	}

	final void navigateTo(String path) {
		if (progressDialog != null)
			progressDialog.cancel();

		// Any dialog still open from an earlier listing was cancelled first. currentDir must be
		// assigned before the thread starts, because ListFilesRunnable lists whatever currentDir
		// holds when it runs.
		progressDialog =
			ProgressDialog.show(FileExplorer.this, null, getString(R.string.list_wait), false,
								true);
		// Update the navigation path
		currentDir = new File(path);
		updatePathText(currentDir.getPath());

		// Listing runs off the UI thread; the result returns through updateHandler, which also
		// dismisses this dialog.
		new Thread(new ListFilesRunnable(this)).start();
	}

	/**
	 * Returns the text after the last dot, or an empty string when there is none: "a.tar.gz" gives
	 * "gz", ".nomedia" gives "nomedia", and "name." gives an empty string.
	 */
	static String getFileExtension(String fileName) {
		int dotIndex = fileName.lastIndexOf("."); //$NON-NLS-1$

		if (dotIndex >= 0) {
			return fileName.substring(dotIndex + 1, fileName.length());
		}

		return ""; //$NON-NLS-1$
	}

	private ListView getListView() {
		return (ListView) findViewById(R.id.ListViewBody);
	}

	private GridView getIconGridView() {
		return (GridView) findViewById(R.id.IconViewBody);
	}

	final ImageView getViewModeButton() {
		return (ImageView) findViewById(R.id.btn_listview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(getRequestedOrientation());
		// Resets the static depth, so a new explorer starts at its start path and back leaves the
		// activity.
		navDepth = 0;
		
		setContentView(R.layout.file_explorer);
		
		pathText = (TextView) findViewById(R.id.btn_path_text);
		// Caps the path label at 150 pixels less than the screen width.
		pathText.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth() - 150);
		emptyText = (TextView) findViewById(R.id.empty_folder_text);
		emptyText.setVisibility(View.GONE);

		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			startPath = bun.getString("path");
			// A missing or empty path falls back to DiaryUtils.externalRoot.
			if (startPath == null || startPath.equals("")){
				startPath = DiaryUtils.externalRoot;
			}
			
			// Bundle.getInt yields 0 when the "files format" extra is absent.
			fileFormat = bun.getInt("files format");
		} else {
			fileFormat = 0;
		}
		
		currentDir = new File(startPath);

		getViewModeButton().setOnClickListener(new ViewModeClickListener(this));
		// Assign click event for the back button
		((ImageButton) findViewById(R.id.btn_prev))
				.setOnClickListener(new ParentClickListener(this));
		((ImageButton) findViewById(R.id.btn_next))
				.setOnClickListener(new OpenFolderClickListener(this));

		// Both adapters wrap the same entries list, so the handler's updates show in whichever
		// view is visible.
		if (entries != null) {
			listAdapter = null;
			iconAdapter = null;

			listAdapter = new ListViewAdapter(this, this, entries);
			iconAdapter = new IconViewAdapter(this, this, entries);

			getListView().setAdapter(listAdapter);
			getListView()
					.setOnItemClickListener(new FileItemClickListener(this));
			getListView().setOnCreateContextMenuListener(this);

			getIconGridView().setAdapter(iconAdapter);
			getIconGridView().setOnItemClickListener(
					new FileItemClickListener(this));
			getIconGridView().setOnCreateContextMenuListener(this);
		}

		applyViewMode(viewMode);
		
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		f.addAction(Intent.ACTION_MEDIA_MOUNTED);
		f.addAction(Intent.ACTION_MEDIA_SHARED);
		f.addDataScheme("file");
		
		// Receives eject, mount and share events for file URIs; it is unregistered in onDestroy.
		registerReceiver(mediaReceiver, f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mediaReceiver);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back moves up one folder while navDepth is above zero; otherwise the default
			// handling applies.
			if (navDepth > 0) {
				navigateUp();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume relists currentDir, which also produces the first listing after onCreate.
		navigateTo(currentDir.getPath());
	}
}
