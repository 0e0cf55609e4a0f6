/*
 * Copies an item's file to a new path on a worker after a half-second pause. If the copy works, it
 * points the item with that id at the copy and, when asked, deletes the source. A handler message
 * with what 2 and the id as arg1 is always sent.
 */
package com.jaldetec.happydiary_free.paper;

import java.io.File;

final class FileCopyTask implements Runnable{
	final PaperContentManager owner;
	private final int itemId;
	private final String oldPath;
	private final String newPath;
	private final boolean deleteOld;
	
	FileCopyTask(PaperContentManager owner, String toPath, String fromPath, int thisId, boolean deleteOld)
	{
		this.owner = owner;
		newPath = toPath;
		oldPath = fromPath;
		itemId = thisId;
		this.deleteOld = deleteOld;
	}
	
	@Override
	public final void run(){
		try 
		{
			Thread.sleep(500);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		boolean copyOK = false;
		if (newPath != null)
		{
			File file = new File(oldPath);
			File newFile = new File(newPath);
			try
			{
				copyOK = PaperUtils.copyFile(file, newFile);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if (copyOK)
			{
				// The search index is the shared static lastPosition. It is left at the matching
				// index, or at the list size when no item matches.
				PaperContentManager.lastPosition = 0;
				while(PaperContentManager.lastPosition < owner.items.size())
				{
					if (itemId == owner.items.get(PaperContentManager.lastPosition).id)
					{
						owner.items.get(PaperContentManager.lastPosition).content = newPath;
						break;
					}
					PaperContentManager.lastPosition++;
				}
				if (deleteOld)
				{
					file.delete();
				}
			}
		}
		owner.handler.sendMessage(owner.handler.obtainMessage(2, itemId, 0));

	}
}
