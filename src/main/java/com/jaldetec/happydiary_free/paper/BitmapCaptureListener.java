package com.jaldetec.happydiary_free.paper;

import android.graphics.Bitmap;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class BitmapCaptureListener implements BitmapListener{
	final PaperContentManager owner;
	private final PaperItem item;
	
	BitmapCaptureListener(PaperContentManager owner, PaperItem thisItem)
	{
		this.owner = owner;
		item = thisItem;
	}
	
	@Override
	public final void onBitmapCaptured(Bitmap bmp, int left, int top)
	{
		if (bmp != null)
		{
			String fileName = null;
			// An item whose file lies in this page's folder reuses its path, deleting the old file
			// first; any other item gets a millisecond-named file under images, so a picked
			// original is never overwritten.
			String outside = null;
			if (item.content != null && item.content.startsWith(owner.mediaPaper.getMediaDir()))
			{
				fileName = item.content;
				File old = new File(fileName);
				if (old.exists())
				{
					old.delete();
				}
				item.content = null;
			}
			else
			{
				outside = item.content;
				fileName = owner.mediaPaper.getMediaDir() + "images" + File.separator;
				long curTime = System.currentTimeMillis();
				fileName += Long.toString(curTime) + ".jpg";
			}
			File file = new File(fileName);
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// Content is set only after a successful write; on IOException an item that had its
				// own file gets that path back.
				item.content = fileName;
				if (outside != null)
				{
					// The image record moves from the original to the page's copy.
					if (outside.contains(DiaryUtils.currentDiaryDir))
						outside = outside.substring(DiaryUtils.currentDiaryDir.length());
					DiaryUtils.getDiaryDatabase(owner.context).deleteImageByPath(outside);
					owner.saveImageToDb(item);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (outside == null)
					item.content = fileName;
			}
			// Position is stored even if writing failed.
			item.x = left;
			item.y = top;
		}
	}
}
