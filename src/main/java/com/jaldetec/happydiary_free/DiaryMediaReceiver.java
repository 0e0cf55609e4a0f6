/*
 * Receives media broadcasts for the Activity it was built with. When storage becomes shared, it
 * shows the SD-card dialog over that Activity; an eject is only logged. Password registers it for
 * ACTION_MEDIA_SHARED in onCreate and unregisters it in onDestroy.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handle Media state change Intents. */
public final class DiaryMediaReceiver extends BroadcastReceiver {
     /**
      * Owner of the dialog, captured at construction so the broadcast context is not used for the
      * UI.
      */
     final Activity activity;
     
     public DiaryMediaReceiver(Activity activity){
    	 super();
    	 this.activity = activity;
     }
     public final void onReceive(Context context, Intent intent) {
     String action =  intent.getAction();
     if (action.equals(Intent.ACTION_MEDIA_SHARED)){
    	 DiaryUtils.logDebug("wmtest********calendar diary receiver");
    	 DiaryUtils.showSdcardDialog(activity);
     } 
     if(action.equals(Intent.ACTION_MEDIA_EJECT)){
    	 DiaryUtils.logDebug("wmtest******** diary receiver  eject" );
     }
 }

}
