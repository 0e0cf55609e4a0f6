/*
 * Once the media is prepared, sets up the seek bar and total time, sizes the surface, and starts
 * playback. It then takes the wake lock once and starts the ProgressHandler update loop.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaPlayer;

import com.jaldetec.happydiary_free.DiaryUtils;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoPlayerView player;

	PreparedListener(VideoPlayerView videoPlayerView) {
		player = videoPlayerView;
	}

	public final void onPrepared(MediaPlayer mp) {
		DiaryUtils.logDebug("wmtest*************onprepare");

		// The player may have been cleared before preparation finished; nothing is set up then.
		if (player.mediaPlayer == null)
			return;

		int duration = player.mediaPlayer.getDuration();
		player.seekBar.setMax(duration);
		duration = duration / 1000;
		int hour = duration / 60 / 60;
		int minute = (duration / 60) % 60;
		int second = duration % 60;
		// Minutes include whole hours: 3,725,000 ms is 3725 s, or 1 h 2 min 5 s, shown as "62:05".
		player.totalText.setText(String.format("%02d:%02d", 
												hour * 60 + minute, 
												second));
		
		player.videoWidth = player.mediaPlayer.getVideoWidth();
		player.videoHeight = player.mediaPlayer.getVideoHeight();
		DiaryUtils.logDebug("wmtest********" + player.videoWidth + "*****" + player.videoHeight);
		
		player.surfaceHolder.setFixedSize(320, 240);
		player.surfaceHolder.setSizeFromLayout();
		player.surfaceHolder.setKeepScreenOn(true);
		// now the media is prepared for playback
		
		player.mediaPlayer.start();
		
		// wakeLockHeld keeps the lock from being acquired twice; CompletionListener releases it.
		if (!player.wakeLockHeld) {
			player.wakeLock.acquire();
			player.wakeLockHeld = true;
		}
		
		player.progressHandler.sendEmptyMessage(0);
	}
}
