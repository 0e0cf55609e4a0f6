/*
 * When the timer fires, posts message 100 so the panel's handler stops the panel and shows the
 * recording-ended dialog on its own thread.
 */
package com.jaldetec.happydiary_free.paper.media;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.util.TimerTask;

final class RecordTimeoutTask extends TimerTask
{

	RecordTimeoutTask(AudioPanel panel)
	{
		this.panel = panel;
	}

	public final void run()
	{
		panel.handler.sendEmptyMessage(100);
		DiaryUtils.logDebug("wmtest *************time end");
	}
	
	final AudioPanel panel;
}
