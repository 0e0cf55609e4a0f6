package com.jaldetec.happydiary_free.paper.io;

final class ListFilesRunnable implements Runnable {
	final FileExplorer explorer;

	ListFilesRunnable(FileExplorer explorerObject) {
		explorer = explorerObject;
	}

	@Override
	public final void run() {
		// get the list of files as a dir listing
		MediaFileFilter filter = new MediaFileFilter(this);
		// listedFiles is written on this thread and read on the UI thread when message 1 arrives.
		explorer.listedFiles = explorer.currentDir.listFiles(filter);
		
		// Tell the UI thread that the listing is ready
		explorer.updateHandler.sendMessage(explorer.updateHandler
				.obtainMessage(1, 0, 0));
	}
}
