/*
 * Handles a MediaPlayer error for the audio panel: it logs both codes, shows an error dialog,
 * stops the panel and resets the duration label.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaPlayer;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

final class AudioErrorListener
	implements MediaPlayer.OnErrorListener
{

	 AudioErrorListener(AudioPanel audiopanel)
	 {
	     panel = audiopanel;
	 }
	
	public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
	{
	    DiaryUtils.logDebug("wmtest********Error: " + what + "," + extra);
	    DiaryUtils.showMessageDialog(panel.context.getString(R.string.error_audio_msg), panel.context);
	  
	    panel.stop();
	    panel.durationText.setText("00:00");
	    // Returning true marks the error handled, so MediaPlayer does not go on to call the
	    // completion listener.
	    return true;
	}
	
	final AudioPanel panel;
	

}
