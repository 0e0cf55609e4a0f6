package com.jaldetec.happydiary_free.help;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Runs on the thread that created Help; message 1 builds the list from the .jpg files in the help
 * folder.
 */
final class LoadHandler extends Handler {
    final Help help;

    LoadHandler(Help help) {
        super();
        this.help = help;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                File f = new File(help.helpDir);
                if (f.exists()) {
                    JpgFileFilter jpgFileFilter = new JpgFileFilter(LoadHandler.this);
                    help.helpFiles = f.listFiles(jpgFileFilter);
                    // Pages are loaded by position as 1.jpg to N.jpg, so the files must follow
                    // that numbering.
                    help.previewCount = help.helpFiles.length;

                    // If there are no jpg files, no adapter is set.
                    if (help.previewCount > 0) {
                        help.adapter = new PreviewAdapter(help, help.previewCount);
                        help.setListAdapter(help.adapter);
                        help.getListView().setOnScrollListener(help);
                    }
                }
                // Dismissed in every case, so a failed unpack does not leave the screen stuck.
                help.dismissProgress();
                break;
        }
    }

}
