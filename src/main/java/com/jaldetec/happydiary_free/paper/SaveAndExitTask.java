/*
 * Saves the page only when DiaryUtils.checkDiskSpace returns zero or more, then dismisses the
 * progress display in either case. With finishAfter set, it also returns result 100 and finishes
 * the hosting activity.
 */
package com.jaldetec.happydiary_free.paper;

import android.app.Activity;

import com.jaldetec.happydiary_free.DiaryUtils;

final class SaveAndExitTask implements Runnable
{

	SaveAndExitTask(MediaPaper paper)
	{
		this.paper = paper;
		
		finishAfter = false;
	}

	public final void run()
	{
		if(DiaryUtils.checkDiskSpace() >= 0) {
	    	PaperUtils.getDiaryName(paper.mediaDir);
			MediaPaper.savePaper(paper);
	    }
		paper.dismissProgress();
		
		if(finishAfter)
		{
			((Activity)paper.context).setResult(100);
			((Activity)paper.context).finish();
			
		}
	}
	
	final MediaPaper paper;
	boolean finishAfter;
}
