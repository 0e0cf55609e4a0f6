package com.jaldetec.happydiary_free.paper.media;

/**
 * Told when a finger goes on or off a video's seek bar; touching is true while it is on.
 */
public interface PlaybackListener {

	void onSeekTouch(boolean touching);
}
