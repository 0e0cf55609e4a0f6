package com.jaldetec.happydiary_free.paper;

import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.paper.io.PaperSaver;

final class LoadPaperTask
	implements Runnable
{

	LoadPaperTask(MediaPaper paper)
	{
		this.paper = paper;
	}

	public final void run()
	{
		// On success, focus moves and the page scrolls to its top. On failure, the
		// diary's text, media and entry are cleared, but only when a database exists.
		if(new PaperSaver(paper.context, paper.controller).load(paper.mediaDir))
		{
			paper.focusOtherView();
			paper.controller.scheduleScroll(PaperUtils.SCROLL_TOP);
		} else if(DiaryUtils.getDiaryDatabase(paper.context) != null) {
			DiaryUtils.logDebug("clean db when load false");
			String diaryName = PaperUtils.getDiaryName(
					paper.mediaDir);
			DiaryUtils.getDiaryDatabase(paper.context).updateDiaryTitle(
					diaryName, null);
			DiaryUtils.getDiaryDatabase(paper.context).updateDiaryMedia(diaryName, 
					null ,null);
			DiaryUtils.getDiaryDatabase(paper.context).clearDiary(diaryName);
		}
		// Runs on both paths, hiding the pgr view if the layout has one.
		paper.dismissProgress();
		View view = paper.findViewById(R.id.pgr);
		if(view != null)
			view.setVisibility(View.GONE);
	}

	final MediaPaper paper;
}
