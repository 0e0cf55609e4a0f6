/*
 * Links the audio seek bar to the panel. Drags by the user seek the player to the bar's value, and
 * touch start and end go to an optional seekTouchCallback as true and false.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.widget.SeekBar;

final class AudioSeekListener
	implements SeekBar.OnSeekBarChangeListener
{

	 AudioSeekListener(AudioPanel audiopanel)
	{
		panel = audiopanel;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		try
		{
			// Progress set by code, such as the progress ticks, is ignored, so it never causes a
			// seek.
			if(fromUser && panel.player != null)
			{
				panel.player.seekTo(progress);
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
		if(panel.seekTouchCallback != null)
			panel.seekTouchCallback.onSeekTouch(true);
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
		if(panel.seekTouchCallback != null)
			panel.seekTouchCallback.onSeekTouch(false);
	}
	
	
	final AudioPanel panel;
}
