/*
 * Turns the background directory listing into the explorer's on-screen entries, on the UI thread.
 * ListFilesRunnable stores its result in the explorer's listedFiles and sends message 1. This
 * handler then rebuilds the directories and files lists, sorts each, and copies folders then files
 * into entries, the one list both adapters read. It then refreshes both adapters, shows or hides
 * the empty-folder text, and dismisses the progress dialog that navigateTo opened.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;

import com.jaldetec.happydiary_free.R;

import java.io.File;
import java.util.Collections;

final class ExplorerUpdateHandler extends Handler {

	final FileExplorer explorer;
	
	ExplorerUpdateHandler(FileExplorer ex) {
		explorer = ex;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The content was already retrieved, now we do population
			if (explorer.listedFiles != null) {
				File files[] = explorer.listedFiles;
				
				// All three lists are cleared before refilling, so a new listing never mixes with
				// the previous folder's entries.
				explorer.entries.clear();
				explorer.directories.clear();
				explorer.files.clear();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							// Folders get the folder icon, an empty description and the folder
							// flag, which ListViewAdapter uses to hide the size line.
							explorer.directories.add(
									new FileEntry(files[i].getName(),
											files[i].getParent(),
											explorer.getResources().getDrawable(R.drawable.folder), "",
											true));
						} else {
							Drawable icon = null;

							// Now we look based on extension
							String fileExt = FileExplorer.getFileExtension(files[i].getName());
							if (fileExt != null) {
								// Extension matching ignores case, so "IMG.JPG" gets the photo
								// icon; wav and ogg, which the audio filter accepts, fall through
								// to the generic icon.
								if (fileExt.equalsIgnoreCase("jpg") || 
								    fileExt.equalsIgnoreCase("jpeg") ||
								    fileExt.equalsIgnoreCase("png")) {
									icon = explorer.getResources().getDrawable(R.drawable.photo_icon);
								} else if (fileExt.equalsIgnoreCase("mp4") || 
										   fileExt.equalsIgnoreCase("3gp") ||
										   fileExt.equalsIgnoreCase("avi") ||
										   fileExt.equalsIgnoreCase("wmv")) {
									icon = explorer.getResources().getDrawable(R.drawable.video_file);
								} else if (fileExt.equalsIgnoreCase("amr") || 
										   fileExt.equalsIgnoreCase("3gpp") ||
										   fileExt.equalsIgnoreCase("aac") ||
										   fileExt.equalsIgnoreCase("mp3") ||
										   fileExt.equalsIgnoreCase("wma")) {
									icon = explorer.getResources().getDrawable(R.drawable.audio_file);
								} else if (fileExt.equalsIgnoreCase("backup")) {
									// Files with the backup extension show the app icon.
									icon = explorer.getResources().getDrawable(R.drawable.icon);
								} else {
									icon = explorer.getResources().getDrawable(R.drawable.other_file);
								}
							}

							// Makes sure every file entry has some icon before it is added.
							if (icon == null) {
								icon = explorer.getResources().getDrawable(R.drawable.other_file);
							}

							explorer.files.add(new FileEntry(files[i].getName(), files[i].getParent(), 
									icon,
									Formatter.formatFileSize(explorer, files[i].length()), false));
						}
					}

					// Each list is sorted by FileEntry's own ordering; appending directories
					// before files keeps every folder above every file.
					Collections.sort(explorer.directories);
					Collections.sort(explorer.files);

					// Load the entire folder
					FileExplorer.addAllEntries(explorer.entries, explorer.directories);
					FileExplorer.addAllEntries(explorer.entries, explorer.files);
				}
			}

			// Both adapters share entries, so both are notified.
			explorer.iconAdapter.notifyDataSetChanged();
			explorer.listAdapter.notifyDataSetChanged();
			
			if (explorer.entries.size() == 0) {
				explorer.emptyText.setVisibility(View.VISIBLE);
				explorer.emptyText.setText(R.string.empty_folder);
			} else {
				explorer.emptyText.setVisibility(View.GONE);
			}
			
			// Nulled after dismissal, so a later navigateTo does not cancel a dialog that is
			// already gone.
			if (explorer.progressDialog != null) {
				explorer.progressDialog.dismiss();
				explorer.progressDialog = null;
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
