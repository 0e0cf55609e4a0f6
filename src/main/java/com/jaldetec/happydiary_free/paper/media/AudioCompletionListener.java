/*
 * When audio playback finishes, stops and releases the panel's shared player, clears the field,
 * cancels queued progress ticks and calls onPlaybackFinished.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaPlayer;

final class AudioCompletionListener
	implements MediaPlayer.OnCompletionListener
{

   AudioCompletionListener(AudioPanel audiopanel)
   {
       panel = audiopanel;
   }

   public final void onCompletion(MediaPlayer mediaplayer)
   {
	try {
      // The null check skips the whole reset when the player was already cleared.
      if(panel.player != null){
          panel.player.stop();
          panel.player.release();
          panel.player = null;
          panel.handler.removeMessages(0);
          panel.onPlaybackFinished();
      }        	
	}catch (Exception e) {
		e.printStackTrace();
	}


   }
   
   final AudioPanel panel;
  
}
