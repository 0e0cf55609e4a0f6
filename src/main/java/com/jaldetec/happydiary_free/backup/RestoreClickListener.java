/*
 * Starts a restore of the chosen file when the dialog button is pressed.
 */
package com.jaldetec.happydiary_free.backup;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.jaldetec.happydiary_free.R;

final class RestoreClickListener
    implements DialogInterface.OnClickListener
{

    RestoreClickListener(DataActivity dataactivity, String filePath)
    {
        activity = dataactivity;
        fileName = filePath;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The progress dialog is indeterminate and cannot be cancelled; it is kept on the activity
        // so that dismissProgress can close it, and the restore runs on its own thread.
        activity.progressDialog = ProgressDialog.show(activity, "", activity.getText(R.string.restore_wait), true, false);
        (new RestoreThread(this, fileName)).start();
    }

    final DataActivity activity;
    private final String fileName;
}
