/*
 * Acts on the More menu choice by position: password screen, backup data, themes, help, and an
 * about dialog with the version and a contact link. Data and themes open only when currentDiaryDir
 * is the full-version folder; otherwise the free-version dialog is shown. The context must be an
 * Activity for the launches that return a result.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jaldetec.happydiary_free.backup.DataActivity;
import com.jaldetec.happydiary_free.help.Help;
import com.jaldetec.happydiary_free.theme.ThemeActivity;

final class MenuClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    MenuClickListener(Context context) {
        super();
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent;
        switch (which) {
        case 0:
            intent = new Intent();
            intent.setClass(context, Password.class);
            ((Activity)context).startActivityForResult(intent, 0);
            break;
        case 1:
            if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.diaryDirPath)) {
                intent = new Intent();
                intent.setClass(context, DataActivity.class);
                ((Activity)context).startActivityForResult(intent, 0);
            } else {
                DiaryUtils.showFreeVersionDialog(context);
            }
            break;
        case 2:
            if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.diaryDirPath)) {
                // Request code 52 marks the theme result; the password and data screens use 0.
                intent = new Intent();
                intent.setClass(context, ThemeActivity.class);
                ((Activity)context).startActivityForResult(intent, 52);
            } else {
                DiaryUtils.showFreeVersionDialog(context);
            }
            break;
        case 3:
            intent = new Intent();
            intent.setClass(context, Help.class);
            ((Activity)context).startActivity(intent);
            break;
        case 4:
            DiaryUtils.showContactDialog(context.getString(R.string.zii_copyright, DiaryUtils.getVersionName(context)), context);
            break;
        }
    }
    
}
