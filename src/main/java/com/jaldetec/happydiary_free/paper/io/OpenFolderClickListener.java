/*
 * Handles the next button. It opens selectedDir when that is a directory whose parent is
 * currentDir, raising navDepth first; a selection from anywhere else is cleared instead.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.view.View;

final class OpenFolderClickListener implements View.OnClickListener {
	final FileExplorer explorer;

	OpenFolderClickListener(FileExplorer parentActivity) {
		explorer = parentActivity;
	}

	@Override
	public final void onClick(View v) {		
		if (explorer.selectedDir != null
				&& !explorer.selectedDir.equals(explorer.currentDir)
				&& explorer.selectedDir.isDirectory()) {
			if (!explorer.selectedDir.getParent().equals(
					explorer.currentDir.getPath())) {
				explorer.selectedDir = null;
			} else {
				FileExplorer.navDepth++;
				explorer.navigateTo(explorer.selectedDir.getPath());
			}
		}
	}
}
