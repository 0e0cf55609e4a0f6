package com.jaldetec.happydiary_free.paper.media;

import android.widget.SeekBar;

/**
 * 拖动进度监听
 */
final class VideoSeekListener
	implements SeekBar.OnSeekBarChangeListener
{

	VideoSeekListener(VideoPlayerView videoplayer)
	{
		player = videoplayer;
	}

	/**
	 * Seeks only for user drags (fromUser true); progress values are positions in milliseconds.
	 */
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		try
		{
			if(fromUser)
				if(player.mediaPlayer != null)
				{
					player.mediaPlayer.seekTo(progress);
		             
				}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Drag start reports true and drag end false through onSeekTouch, if a listener is set.
	 */
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
		if(player.seekTouchListener != null)
			player.seekTouchListener.onSeekTouch(true);
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
		if(player.seekTouchListener != null)
			player.seekTouchListener.onSeekTouch(false);
	}

	final VideoPlayerView player;
}
