package com.jaldetec.happydiary_free.paper.media;

/**
 * Releases the player if one exists, then calls clearPlayer on the view in any case.
 */
final class ReleasePlayerRunnable implements Runnable {
	final VideoPlayerView player;

	ReleasePlayerRunnable(VideoPlayerView videoPlayerView) {
		player = videoPlayerView;
	}

	public final void run() {
		if (player.mediaPlayer != null)
			player.mediaPlayer.release();
		player.clearPlayer();
	}
}
