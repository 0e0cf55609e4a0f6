/*
 * Saves a bitmap as a JPEG named by the current millisecond under the page's images folder, then
 * points the matching page item at it. If the file cannot be opened or written, the method returns
 * before the item list or the database is touched. After a good write it swaps the item's image
 * record from the old path to the new one through the owner.
 */
package com.jaldetec.happydiary_free.paper;

import android.graphics.Bitmap;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class BitmapSaveTask implements Runnable{
	final PaperContentManager owner;
	private final Bitmap bmp;
	private final PaperItem item;
	
	BitmapSaveTask(PaperContentManager owner, Bitmap srcBmp, PaperItem srcItem)
	{
		this.owner = owner;
		bmp = srcBmp;
		item = srcItem;
	}
	
	@Override
	public void run() {
		if (bmp != null)
		{
			long curTime = System.currentTimeMillis();
			String tempFileName = String.valueOf(curTime);
			tempFileName += ".jpg";
			String path = owner.mediaPaper.getMediaDir() + "images" + File.separator + tempFileName;
			File file = new File(path);
			if (file.exists())
			{
				file.delete();
				file = new File(path);
			}
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// Nothing was written, so the item and its record keep the old file.
				return;
			}
			if (out != null)
			{
				boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try
				{
					out.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// A write that failed, as on a full card, keeps the old file too.
				if (!written)
					return;
			}
			// Items are matched by id, so the owner's own list entry is updated. With no match,
			// nothing changes and the new file stays unrecorded.
			for (int i = 0; i < owner.items.size(); i++)
			{
				if (item.id == owner.items.get(i).id)
				{
					String oldName = owner.items.get(i).content;
					if (oldName != null)
					{
						// The record is deleted by a path relative to the current diary folder, so
						// that prefix is cut first. For example, the folder followed by
						// images/1.jpg becomes images/1.jpg.
						if(oldName.contains(DiaryUtils.currentDiaryDir))
							oldName = oldName.substring(DiaryUtils.currentDiaryDir.length());
					}
					DiaryUtils.getDiaryDatabase(owner.context).deleteImageByPath(oldName);
					
					owner.items.get(i).content = path;
					owner.saveImageToDb(owner.items.get(i));
					break;
				}
			}
		}
	}
}
