package com.jaldetec.happydiary_free.paper;

import android.graphics.Bitmap;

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
			// An item with a file reuses its path, deleting the old file first; a new item gets a
			// millisecond-named file under images.
			if (item.content != null)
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
				fileName = owner.mediaPaper.getMediaDir() + "images" + File.separator;
				long curTime = System.currentTimeMillis();
				Long timeValue = curTime;
				fileName += Long.toString(timeValue) + ".jpg";
			}
			File file = new File(fileName);
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// Content is set only after a successful write; on IOException an existing item is
				// left with null content.
				item.content = fileName;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Position is stored even if writing failed.
			item.x = left;
			item.y = top;
		}
	}
}
