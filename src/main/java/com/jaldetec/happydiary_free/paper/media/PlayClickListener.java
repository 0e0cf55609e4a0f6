/*
 * Toggles video playback on a VideoPlayerView when either of its play buttons is tapped. While the
 * view is idle, it stops other media through the host, builds and prepares a new MediaPlayer on
 * the view's surface, seeks to the saved position and switches the controls to the playing look.
 * Otherwise it calls stopPlayback. Any exception shows the video error dialog and resets the view
 * through stopPlayback.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

import java.io.File;

/**
 * 点击播放监听
 */
final class PlayClickListener
	implements View.OnClickListener
{

	PlayClickListener(VideoPlayerView videoplayer)
	{
		player = videoplayer;
	}
	
	
	public final void onClick(View view)
	{
	    // While clickable is false, taps on either button do nothing.
	    if(player.clickable)
	    {
	        if(player.idle)
	        {
	            try
	            {            	
	                  if(player.host != null) {
	                      player.host.stopMedia();
	                  }
	           	
	                // When the file is missing, the view stays idle and only the play error dialog
	                // appears.
	                if(new File(player.filePath).exists())
	                {
	                    // idle is cleared before the player is built, so the next tap stops
	                    // playback instead of building a second player.
	                    player.idle = false;
	                    player.mediaPlayer = new MediaPlayer();
	                    player.mediaPlayer.setDataSource(player.filePath);
	                    player.mediaPlayer.setDisplay(player.surfaceHolder);
	                    // prepare blocks until the file is ready, so an unreadable file throws
	                    // here and ends in the catch below.
	                    player.mediaPlayer.prepare();
	                    player.mediaPlayer.setOnBufferingUpdateListener(player);
	                    player.mediaPlayer.setOnPreparedListener(player.preparedListener);
	                    player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                    player.mediaPlayer.seekTo(player.resumePosition);
	                    player.mediaPlayer.setOnCompletionListener(player.completionListener);
	                    player.mediaPlayer.setOnErrorListener(player.errorListener);
	                    // A fully transparent background uncovers the video drawn on the surface,
	                    // which the thumbnail background hid.
	                    player.surfaceView.setBackgroundColor(Color.parseColor("#00ffffff"));
	                    player.playButton.setImageResource(R.drawable.stopbtn);
	                    player.bigPlayButton.setVisibility(View.INVISIBLE);
	                    player.totalText.setVisibility(View.VISIBLE);
	                    player.positionText.setVisibility(View.VISIBLE);
	                    Log.v("mplayer>>>play video>>>", player.filePath);
	                } else
	                {
	                    DiaryUtils.showMessageDialog(player.context.getResources().getText(R.string.play_error).toString(), player.context);
	                }
	            }
	            catch(Exception exception)
	            {
                    DiaryUtils.showMessageDialog(player.context.getString(R.string.error_video_msg), player.context);
	                player.stopPlayback();
	                exception.printStackTrace();
	            }
	        } else
	        {
	            player.stopPlayback();
	        }   
	        
	  
	    }
	}
	
	final VideoPlayerView player;
}
