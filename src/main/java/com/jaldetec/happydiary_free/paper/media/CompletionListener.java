package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

/**
 * Puts the UI back at the start when playback ends, then stops the player and releases it.
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoPlayerView player;

	CompletionListener(VideoPlayerView videoPlayerView) {
		player = videoPlayerView;
	}

	public final void onCompletion(MediaPlayer mp) {
		// release held locks
		if (player.wakeLockHeld) {
			// Release only while held; the flag pairs this with the acquire in PreparedListener.
			player.wakeLock.release();
			player.wakeLockHeld = false;
		}

		try {
			DiaryUtils.logDebug("wmtest*************oncomplete");
			// reset the playback state and position
			player.resetPlaybackState();
			player.resumePosition = 0;
			player.seekBar.setProgress(0);
			player.positionText.setText("00:00");
			
			// update the play/pause button
			player.playButton.setImageResource(R.drawable.playbtn);
			player.bigPlayButton.setVisibility(View.VISIBLE);
			player.loadThumbnail();
			
			// Stop the progress tick before stopping the player, so the tick no longer reads a
			// stopped player.
			player.progressHandler.removeMessages(0);
		
			if (player.mediaPlayer != null){
				// Release waits for a later pass of the looper, after this callback has returned. It
				// is posted first, as stop throws when playback ended in an error.
				new Handler().post(new CompletionRunnable(this));
				player.mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
