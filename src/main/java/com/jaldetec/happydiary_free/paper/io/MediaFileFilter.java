/*
 * Decides which entries of a folder the explorer lists. Visible regular files pass when their
 * extension suits the explorer's fileFormat. Visible folders pass unless they match an excluded
 * name or path or hold a .nomedia file. Everything else, including hidden files, is rejected.
 * fileFormat is read through the ListFilesRunnable that created the filter.
 */
package com.jaldetec.happydiary_free.paper.io;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.File;
import java.io.FileFilter;

final class MediaFileFilter implements FileFilter {
	final ListFilesRunnable lister;
	
	MediaFileFilter(ListFilesRunnable listerObj) {
		lister = listerObj;
	}
	
	@Override
	public final boolean accept(File pathname) {
		if (pathname.isFile() && !pathname.isHidden()) {
			// Matching ignores case, so with format 1 "IMG.JPG" passes and "clip.mp4" is rejected.
			// Formats other than 1 to 4 accept every visible file.
			switch (lister.explorer.fileFormat) {
			case 1:
				if (!(FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("jpg") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("jpeg") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("png") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("bmp")))
					return false;
				
				break;
			case 2:
				if (!(FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("mp4") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("3gp") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("avi") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("wmv")))
					return false;
				break;
				
			case 3:
				if (!(FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("amr") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("aac") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("mp3") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("wma") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("wav") ||
					  FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("ogg")))
					return false;
				break;
				
			case 4:
				if (!FileExplorer.getFileExtension(pathname.getName()).equalsIgnoreCase("backup"))
					return false;
				break;
			}
		}
		else if (pathname.isDirectory()) {
			// Names are compared without case. Two folders are excluded by full path under
			// DiaryUtils.externalRoot, so same-named folders elsewhere still show.
			if (pathname.isHidden())
				return false;
			else if (pathname.getName().equalsIgnoreCase(".thumbnails"))
				return false;
			else if (pathname.getName().equalsIgnoreCase("LOST.DIR"))
				return false;
			else if (pathname.getName().equalsIgnoreCase(".ziiphoto"))
				return false;
			else if (pathname.getPath().equalsIgnoreCase(DiaryUtils.externalRoot + "/ZiiAcademy"))
				return false;
			else if (pathname.getPath().equalsIgnoreCase(DiaryUtils.externalRoot + "/ZiiStore"))
				return false;
			else if (pathname.getName().equalsIgnoreCase("albumthumbs"))
				return false;							
			else if (pathname.getName().equalsIgnoreCase("com.cooliris.media"))
				return false;							
			else {
				// A folder that holds a .nomedia file is left out of the listing.
				File nomedia = new File(pathname.getPath() + "/.nomedia");
				if (nomedia.exists())
					return false;
			}
		}
		else //others
			return false;
	
		return true;
	}
}
