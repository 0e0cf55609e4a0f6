/*
 * Runs the playback position loop. Each message 0 copies the player's position into
 * resumePosition, the seek bar and the elapsed text, then schedules the next message 100 ms later.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	final VideoPlayerView player;

	ProgressHandler(VideoPlayerView videoPlayerView) {
		player = videoPlayerView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (player.mediaPlayer != null) {
				try {
					player.resumePosition = player.mediaPlayer.getCurrentPosition();
					
					// The seek bar is left as it is once the position reaches the duration.
					if (player.resumePosition < player.mediaPlayer.getDuration())
						player.seekBar.setProgress(player.resumePosition);
					
					player.seekBar.setSecondaryProgress(0);

					int duration = player.resumePosition / 1000;
					
					int hour = duration / 60 / 60;
					int minute = (duration / 60) % 60;
					int second = duration % 60;

					// Minutes include whole hours, so 75,500 ms shows as "01:15".
					player.positionText.setText(String.format("%02d:%02d", hour * 60 + minute, second));

					// The loop stops when the player is null or a call throws, because no next
					// message is sent then.
					sendEmptyMessageDelayed(0, 100);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		super.handleMessage(msg);
	}
}
