package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

/**
 * Cancel listener whose only action is DiaryUtils.noop().
 */
final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{
    /// DialogInterface.OnCancelListener ///

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        DiaryUtils.noop();
    }
}
