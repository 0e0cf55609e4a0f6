/*
 * Receives MediaRecorder error callbacks for an audio panel and ignores them, leaving recording
 * state unchanged.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaRecorder;

/**
 * 错误信息监听
 */
final class RecorderErrorListener
	implements MediaRecorder.OnErrorListener
{

	RecorderErrorListener(AudioPanel audiopanel)
	{
		panel = audiopanel;
	}

	@Override
	public void onError(MediaRecorder recorder, int what, int extra) {
	}
	
	final AudioPanel panel;	
}
