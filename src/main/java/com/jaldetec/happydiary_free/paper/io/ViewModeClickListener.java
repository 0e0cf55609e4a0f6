/*
 * Toggles the explorer between list mode (0) and icon grid mode (1), and the button then shows the
 * image for the other mode. The static viewMode is set before applyViewMode, so later explorers
 * start in the same mode.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.view.View;

import com.jaldetec.happydiary_free.R;

final class ViewModeClickListener implements View.OnClickListener
{
    final FileExplorer explorer;

    ViewModeClickListener(FileExplorer explorer) {
    	this.explorer = explorer;
    }

    @Override
    public final void onClick(View v) {
    	if (FileExplorer.viewMode == 0) {      
	        FileExplorer.viewMode = 1;
	        explorer.getViewModeButton().setImageResource(R.drawable.listbtn);
    	}
    	else {
	        FileExplorer.viewMode = 0;
	        explorer.getViewModeButton().setImageResource(R.drawable.iconbtn);
    	}
    	
        explorer.applyViewMode(FileExplorer.viewMode);
    }
}
