/*
 * Handles messages on the looper of the thread that created it; what code 2 asks the host's media
 * paper to save a video thumbnail, passing arg1 through.
 */
package com.jaldetec.happydiary_free.paper;

import android.os.Handler;
import android.os.Message;

final class PaperMessageHandler extends Handler
{

	PaperMessageHandler(PaperContentManager paperContentManager)
	{
		super();
		host = paperContentManager;
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 2:
			host.mediaPaper.saveVideoThumbnail(message.arg1);
			break;
		}
	}

	final PaperContentManager host;
}
