package com.jaldetec.happydiary_free.paper.media;

/**
 * Told when playback starts or stops; playing is true while media plays.
 */
public interface PlaybackListener {

	void onPlayingChanged(boolean playing);
}
