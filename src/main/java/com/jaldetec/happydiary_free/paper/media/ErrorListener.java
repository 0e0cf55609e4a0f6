/*
 * Logs a media player error's what and extra codes; returning false leaves the error unhandled, so
 * the player then calls its completion listener.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaPlayer;

import com.jaldetec.happydiary_free.DiaryUtils;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoPlayerView player;

	ErrorListener(VideoPlayerView videoPlayerView) {
		player = videoPlayerView;
	}
	
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		DiaryUtils.logDebug("wmtest********Error: " + what + "," + extra);
		
		return false;
	}
}
