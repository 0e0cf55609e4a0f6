/*
 * Once the audio player is prepared, sizes the seek bar to the track length in milliseconds, shows
 * that length as minutes and seconds, reveals both time labels and starts the progress ticks with
 * message 0.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.media.MediaPlayer;
import android.view.View;

final class AudioPreparedListener
	implements MediaPlayer.OnPreparedListener
{

   AudioPreparedListener(AudioPanel audiopanel)
   {
       panel = audiopanel;
   }

   public final void onPrepared(MediaPlayer mediaplayer)
   {
       String s;
       int j;
    int i;
    try{
	         if(panel.player != null){
	             i = panel.player.getDuration();
	             panel.seekBar.setMax(i);
	             // Worked example: 3725000 ms gives 3725 s, then k 62 and j 1. After the modulos,
	             // i is 5 and k is 2, so j * 60 + k gives the text 62:05, with hours folded into
	             // minutes.
	             i /= 1000;
	             int k = i / 60;
	             j = k / 60;
	             i %= 60;
	             k %= 60;
	             s = String.format("%02d:%02d", j * 60 + k, i);
	             if(j * 60 + k < 0 || i < 0)
	                 panel.durationText.setText("00:00");
	             panel.durationText.setText(s);
	
	             panel.positionText.setVisibility(View.VISIBLE);
	             panel.durationText.setVisibility(View.VISIBLE);
	             panel.handler.sendEmptyMessage(0);
	         }    	
    	
   	}catch(Exception ex){
		ex.printStackTrace();
	}
    	
    }
   
   final AudioPanel panel;
}
