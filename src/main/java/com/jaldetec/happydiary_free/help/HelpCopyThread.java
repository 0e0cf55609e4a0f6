/*
 * Background worker that Help starts when its help folder is missing. It prepares the diary
 * folder, copies the matching zipped help asset there, unpacks it, deletes the copied archives and
 * posts message 1. LoadHandler then loads the pages on the main thread.
 */
package com.jaldetec.happydiary_free.help;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.io.File;

final class HelpCopyThread extends Thread {
    final Help help;

    HelpCopyThread( Help help )
    {
        super();
        this.help = help;
    }

    public final void run()
    {
        PaperUtils.makeDirs( DiaryUtils.currentDiaryDir );
        // A .nomedia file keeps media scanners from indexing the help images.
        PaperUtils.createNoMediaFile( DiaryUtils.currentDiaryDir + ".nomedia" );
        try {
            // The archive is chosen from the helpDir that Help.onCreate set from the locale.
            if( help.helpDir.contains( "helpEn" ) ) {
                DiaryUtils.copyAsset( help, DiaryUtils.currentDiaryDir, "diaryhelp_en" );
                DiaryUtils.unzip( DiaryUtils.currentDiaryDir + "diaryhelp_en", DiaryUtils.currentDiaryDir );
            }else {
                DiaryUtils.copyAsset( help, DiaryUtils.currentDiaryDir, "diaryhelp_cn" );
                DiaryUtils.unzip( DiaryUtils.currentDiaryDir + "diaryhelp_cn", DiaryUtils.currentDiaryDir );
            }
        } catch( Exception e ) {
            // Failures are only printed; the steps below still run, so the load message is always
            // sent.
            e.printStackTrace();
        }
        // The copied archive is not needed once unpacked.
        new File( DiaryUtils.currentDiaryDir + "diaryhelp_en" ).delete();
        new File( DiaryUtils.currentDiaryDir + "diaryhelp_cn" ).delete();

        help.handler.sendEmptyMessage( 1 );
        super.run();
    }
}
