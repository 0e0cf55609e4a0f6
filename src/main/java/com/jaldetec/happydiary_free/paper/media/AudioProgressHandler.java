/*
 * Runs the audio panel's timers on the handler's thread. Message 0 updates the seek bar and
 * position label, then reschedules itself. Message 100 stops the panel and shows the
 * recording-ended dialog.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.os.Handler;
import android.os.Message;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

final class AudioProgressHandler extends Handler
{

	  AudioProgressHandler(AudioPanel audiopanel)
	  {
	      panel = audiopanel;
	  }

	  public final void handleMessage(Message message)
	  {
	      switch(message.what)
	      {
	      case 0:
	    	  try{
	    		  // When the player has been cleared, no new message is sent, so the 100 ms loop
	    		  // ends.
	    		  if(panel.player != null)
	    		  {
	    			  int i = panel.player.getCurrentPosition();
	    			  // The bar moves only while the position is still below the duration.
	    			  if(i < panel.player.getDuration())
	    				  panel.seekBar.setProgress(i);
	    			  i /= 1000;
	    			  int j = i / 60;
	    			  int k = j / 60;
	    			  i %= 60;
	    			  j %= 60;
	    			  String s = String.format("%02d:%02d", k * 60 + j, i);
	    			  panel.positionText.setText(s);

	    			  // 每100毫秒刷新一次播放位置
	    			  sendEmptyMessageDelayed(0, 100L);
	    		  }
	    	  } catch(Exception ex) {
	    		  ex.printStackTrace();
	    	  }
	    	  break;
	      case 100:
	    	  panel.stop();

	    	  DiaryUtils.showMessageDialog(panel.context.getString(R.string.recordend), panel.context);
	    	  break;
	      default:
	    	  break;
	      }
	      super.handleMessage(message);
	  }
	
	final AudioPanel panel;

}
