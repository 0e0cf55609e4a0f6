/*
 * Releases the view's media player if one remains, then calls clearPlayer on the view whether or
 * not a player was there.
 */
package com.jaldetec.happydiary_free.paper.media;

final class CompletionRunnable implements Runnable {
	final CompletionListener listener;

	CompletionRunnable(CompletionListener completionListener) {
		listener = completionListener;
	}

	public final void run() {
		if (listener.player.mediaPlayer != null)
			listener.player.mediaPlayer.release();
		listener.player.clearPlayer();
	}
}
