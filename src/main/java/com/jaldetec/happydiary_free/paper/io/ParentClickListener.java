/*
 * Handles the back button: moves up one folder and, when that succeeds, remembers the folder just
 * left so the next button can reopen it.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.view.View;

import java.io.File;

final class ParentClickListener implements View.OnClickListener {

	final FileExplorer explorer;

	ParentClickListener(FileExplorer parentActivity) {
		explorer = parentActivity;
	}

	@Override
	public final void onClick(View v) {
		File temp = explorer.currentDir;
		if (explorer.navigateUp() == 1) {
			explorer.selectedDir = temp;
		}
	}
}
