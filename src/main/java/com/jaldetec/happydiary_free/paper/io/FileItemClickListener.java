/*
 * Handles a tap on an explorer list row: a folder opens in place, while a file is handed back to
 * the calling activity as its result unless the size check refuses it.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

import java.io.File;

final class FileItemClickListener implements OnItemClickListener {
  final FileExplorer explorer;
  FileItemClickListener(FileExplorer explorer) {
    this.explorer = explorer;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    FileEntry entry = (FileEntry) explorer.entries.get(position);

    File file = new File(entry.getPath());

    String path = entry.getPath(); 
    if(file.isDirectory()) {
      // The shared navDepth counter goes up once for each folder entered, before the listing
      // changes.
      FileExplorer.navDepth++;  
      explorer.navigateTo(entry.getPath());
    }
    else {
       long mb = 0;
       // When fileFormat is 4 the check is skipped and mb stays 0; otherwise the byte count
       // becomes whole mebibytes, so 52,428,800 bytes gives 50 and passes, while 53,477,376 gives
       // 51 and is refused.
       if (explorer.fileFormat != 4) {
           mb = FileExplorer.getAvailableBytes(file) / (1024 * 1024);
       }
       if (mb > 50) { 
           DiaryUtils.showInfoDialog(explorer.getString(R.string.fileLarge), explorer);
           return;
       }
       Intent intent = new Intent();
       intent.putExtra("path", path);
       intent.putExtra("files format", explorer.fileFormat);
       explorer.setResult(Activity.RESULT_OK, intent);
       explorer.finish();
    }    
  }
}
