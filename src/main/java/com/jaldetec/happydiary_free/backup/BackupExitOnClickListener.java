/*
 * Closes the backup screen when its dialog button is pressed, first exporting the database and
 * setting result 100 if resetOnExit is set.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.jaldetec.happydiary_free.DiaryUtils;

import java.io.IOException;

final class BackupExitOnClickListener
    implements DialogInterface.OnClickListener
{

    BackupExitOnClickListener(BackupActivity backupactivity, boolean resetOnExit, Context context1)
    {
        activity = backupactivity;
        this.resetOnExit = resetOnExit;
        context = context1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if (resetOnExit)
        {
            // An IOException from the export is only logged, so result 100 is still set and the
            // screen still closes.
            try
            {
                DiaryUtils.exportDatabase();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            ((Activity)context).setResult(100);
        }
        ((Activity)context).finish();
    }

    final BackupActivity activity;
    /**
     * Must be an Activity, since it is cast for setResult and finish.
     */
    private final Context context;
    private final boolean resetOnExit;
}
