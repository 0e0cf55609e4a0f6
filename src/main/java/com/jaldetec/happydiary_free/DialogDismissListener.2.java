package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

/**
 * Button listener whose only action is DiaryUtils.noop().
 */
final class DialogDismissListener implements android.content.DialogInterface.OnClickListener
{
    /// DialogInterface.OnClickListener ///

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        DiaryUtils.noop();
    }
}
